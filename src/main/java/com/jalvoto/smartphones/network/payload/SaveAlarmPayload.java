/*
 * Carries one alarm's full state, or a request to delete it, keyed by its UUID; STREAM_CODEC
 * writes the eight record components in declaration order and the reader rebuilds the record in
 * that same order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveAlarmPayload(UUID id, int hour, int minute, String label, boolean enabled,
        long triggerMinute, String ringtone, boolean delete) implements PhonePayload {
    public static final Type<SaveAlarmPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_alarm"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveAlarmPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.id());
                // hour and minute go out through m_130130_ and come back through m_130242_, so
                // both sides must keep that pairing.
                buffer.m_130130_(value.hour());
                buffer.m_130130_(value.minute());
                // The 24 here is matched by m_130136_(24) on the read side, as 32 is for ringtone;
                // change both sides together.
                buffer.m_130072_(value.label(), 24);
                buffer.writeBoolean(value.enabled());
                buffer.m_130103_(value.triggerMinute());
                buffer.m_130072_(value.ringtone(), 32);
                buffer.writeBoolean(value.delete());
            },
            buffer -> new SaveAlarmPayload(
                    buffer.m_130259_(),
                    buffer.m_130242_(),
                    buffer.m_130242_(),
                    buffer.m_130136_(24),
                    buffer.readBoolean(),
                    buffer.m_130258_(),
                    buffer.m_130136_(32),
                    buffer.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
