/*
 * Carries a calendar entry keyed by UUID: a world day number, a title and a delete flag, with the
 * flag travelling last and the reader taking the four fields in the order they are written.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveCalendarEventPayload(UUID id, int worldDay, String title, boolean delete) implements PhonePayload {
    public static final Type<SaveCalendarEventPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_calendar_event"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveCalendarEventPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.id());
                // worldDay is written with m_130130_ and read with m_130242_, and the title uses
                // 40 on both sides; any new field must go in at the same position in writer and
                // reader.
                buffer.m_130130_(value.worldDay());
                buffer.m_130072_(value.title(), 40);
                buffer.writeBoolean(value.delete());
            },
            buffer -> new SaveCalendarEventPayload(
                    buffer.m_130259_(),
                    buffer.m_130242_(),
                    buffer.m_130136_(40),
                    buffer.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
