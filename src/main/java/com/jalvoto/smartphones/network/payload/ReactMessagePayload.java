/*
 * Carries a reaction string for a message with one contact, located by the contact id together
 * with the long sentAt value.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ReactMessagePayload(UUID contactId, long sentAt, String reaction) implements PhonePayload {
    public static final Type<ReactMessagePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "react_message"));
    /**
     * The wire layout matches ReactGroupMessagePayload exactly (UUID, long, string bounded to 16),
     * so only the registered TYPE tells the two payloads apart.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, ReactMessagePayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.contactId());
                buffer.writeLong(value.sentAt());
                buffer.m_130072_(value.reaction(), 16);
            },
            buffer -> new ReactMessagePayload(buffer.m_130259_(), buffer.readLong(), buffer.m_130136_(16)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
