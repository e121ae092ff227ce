/*
 * Carries one group chat alert: the group's id and name, the sender's name, the message body, and
 * the show, sound and volume settings. It has the same shape as the direct message alert, with
 * extra group fields, and uses a field-by-field writer and reader pair.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record GroupMessageNotificationPayload(
        UUID groupId,
        String groupName,
        String senderName,
        String body,
        boolean showNotification,
        boolean playSound,
        int volume) implements PhonePayload {
    public static final Type<GroupMessageNotificationPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "group_message_notification"));
    /**
     * Field order and limits must agree on both sides: 24 for groupName, 24 for senderName and 96
     * for body. Because the two names share the same limit, swapping their order on one side
     * raises no error; it only swaps the values. Volume is not clamped.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, GroupMessageNotificationPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.groupId());
                buffer.m_130072_(value.groupName(), 24);
                buffer.m_130072_(value.senderName(), 24);
                buffer.m_130072_(value.body(), 96);
                buffer.writeBoolean(value.showNotification());
                buffer.writeBoolean(value.playSound());
                buffer.m_130130_(value.volume());
            },
            buffer -> new GroupMessageNotificationPayload(
                    buffer.m_130259_(), buffer.m_130136_(24), buffer.m_130136_(24), buffer.m_130136_(96),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.m_130242_()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
