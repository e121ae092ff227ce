/*
 * Sets one notification preference, found by a scope string and a key string, to an enabled flag
 * and a sound flag; the writer uses 16 for scope and 48 for key, and the reader repeats those
 * values in the same order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveNotificationPreferencePayload(String scope, String key, boolean enabled, boolean sound) implements PhonePayload {
    public static final Type<SaveNotificationPreferencePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_notification_preference"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveNotificationPreferencePayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130072_(value.scope(), 16);
                buffer.m_130072_(value.key(), 48);
                // The two booleans are read back by position, so enabled must stay written before
                // sound.
                buffer.writeBoolean(value.enabled());
                buffer.writeBoolean(value.sound());
            },
            buffer -> new SaveNotificationPreferencePayload(buffer.m_130136_(16), buffer.m_130136_(48), buffer.readBoolean(), buffer.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
