/*
 * Carries a group's UUID together with its GroupNotificationSettings, which travel as three
 * booleans after the UUID and are rebuilt into a new GroupNotificationSettings on read.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.data.GroupNotificationSettings;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveGroupNotificationSettingsPayload(UUID groupId, GroupNotificationSettings settings) implements PhonePayload {
    public static final Type<SaveGroupNotificationSettingsPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_group_notifications"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveGroupNotificationSettingsPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> {
                buffer.m_130077_(payload.groupId());
                // The three flags are written in this order and read back by three readBoolean
                // calls that Java evaluates left to right, so the first flag written, muted,
                // becomes the first constructor argument; the constructor's parameter order must
                // match this write order.
                buffer.writeBoolean(payload.settings().muted());
                buffer.writeBoolean(payload.settings().showNotifications());
                buffer.writeBoolean(payload.settings().soundEnabled());
            },
            buffer -> new SaveGroupNotificationSettingsPayload(
                    buffer.m_130259_(), new GroupNotificationSettings(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean())));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
