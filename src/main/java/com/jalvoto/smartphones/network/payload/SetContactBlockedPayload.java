/*
 * Marks a contact as blocked or unblocked by sending the contact UUID followed by the blocked
 * flag.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SetContactBlockedPayload(UUID contactId, boolean blocked) implements PhonePayload {
    public static final Type<SetContactBlockedPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "set_contact_blocked"));
    /**
     * The UUID goes out through m_130077_ and returns through m_130259_. The boolean follows it in
     * both directions.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SetContactBlockedPayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130077_(payload.contactId());
        buf.writeBoolean(payload.blocked());
    }, buf -> new SetContactBlockedPayload(buf.m_130259_(), buf.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
