/*
 * Carries one direct message alert: who sent it, the message body, whether to show a notification
 * and play a sound, and at what volume. The codec is a hand-written writer and reader pair that
 * handles the six record fields strictly in declaration order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record DirectMessageNotificationPayload(
        UUID senderId,
        String senderName,
        String body,
        boolean showNotification,
        boolean playSound,
        int volume) implements PhonePayload {
    public static final Type<DirectMessageNotificationPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "direct_message_notification"));
    /**
     * The writer and the reader must handle fields in the same order with the same limits: 24 for
     * senderName and 96 for body. Changing one side alone shifts every later field, so the
     * booleans and volume would be read from the wrong bytes. Volume is passed through without any
     * range check.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, DirectMessageNotificationPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.senderId());
                buffer.m_130072_(value.senderName(), 24);
                buffer.m_130072_(value.body(), 96);
                buffer.writeBoolean(value.showNotification());
                buffer.writeBoolean(value.playSound());
                buffer.m_130130_(value.volume());
            },
            buffer -> new DirectMessageNotificationPayload(
                    buffer.m_130259_(), buffer.m_130136_(24), buffer.m_130136_(96),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.m_130242_()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
