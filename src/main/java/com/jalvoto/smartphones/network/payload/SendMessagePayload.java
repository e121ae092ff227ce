/*
 * Carries a direct text message: the recipient UUID, a body capped at 512, and the replyToSentAt
 * long, in that order on the wire.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SendMessagePayload(UUID recipient, String body, long replyToSentAt) implements PhonePayload {
    public static final Type<SendMessagePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "send_message"));
    /**
     * The 512 cap passed to m_130072_ must match the 512 passed to m_130136_ on decode. Decode
     * reads the three fields in the same left-to-right order as the constructor arguments.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SendMessagePayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130077_(payload.recipient());
        buf.m_130072_(payload.body(), 512);
        buf.writeLong(payload.replyToSentAt());
    }, buf -> new SendMessagePayload(buf.m_130259_(), buf.m_130136_(512), buf.readLong()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
