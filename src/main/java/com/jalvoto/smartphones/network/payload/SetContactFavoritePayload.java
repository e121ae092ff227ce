/*
 * Marks a contact as favorite or not by sending the contact UUID followed by the favorite flag.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SetContactFavoritePayload(UUID contactId, boolean favorite) implements PhonePayload {
    public static final Type<SetContactFavoritePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "set_contact_favorite"));
    /**
     * Decode reads the UUID with m_130259_ and then the boolean, matching this write order so that
     * the flag lands in the favorite field.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SetContactFavoritePayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130077_(payload.contactId());
        buf.writeBoolean(payload.favorite());
    }, buf -> new SetContactFavoritePayload(buf.m_130259_(), buf.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
