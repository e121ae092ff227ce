/*
 * Carries a text message for a group: the group UUID, a body capped at 512, and the replyToSentAt
 * long, in that order on the wire.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SendGroupMessagePayload(UUID groupId, String body, long replyToSentAt) implements PhonePayload {
    public static final Type<SendGroupMessagePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "send_group_message"));
    /**
     * Decoding calls m_130259_, m_130136_(512) and readLong as constructor arguments. Java
     * evaluates arguments left to right, which keeps them lined up with these three writes.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SendGroupMessagePayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130077_(payload.groupId());
        buf.m_130072_(payload.body(), 512);
        buf.writeLong(payload.replyToSentAt());
    }, buf -> new SendGroupMessagePayload(buf.m_130259_(), buf.m_130136_(512), buf.readLong()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
