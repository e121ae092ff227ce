/*
 * Sets a nickname for a contact by sending the contact UUID followed by a nickname capped at 24.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SetContactNicknamePayload(UUID contactId, String nickname) implements PhonePayload {
    public static final Type<SetContactNicknamePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "set_contact_nickname"));
    /**
     * The cap of 24 given to m_130072_ must equal the cap given to m_130136_ in decode, or the two
     * sides disagree on valid nickname lengths.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SetContactNicknamePayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130077_(payload.contactId());
        buf.m_130072_(payload.nickname(), 24);
    }, buf -> new SetContactNicknamePayload(buf.m_130259_(), buf.m_130136_(24)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
