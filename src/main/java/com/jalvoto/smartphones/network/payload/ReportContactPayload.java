/*
 * Sends a report about a contact, with the contact id, a reason string and a details string.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ReportContactPayload(UUID contactId, String reason, String details) implements PhonePayload {
    public static final Type<ReportContactPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "report_contact"));

    /**
     * Wire order is id, reason, then details, with bounds of 24 for the reason and 160 for the
     * details. The decoder repeats the same order and bounds, so any change must be made on both
     * sides.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, ReportContactPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.contactId());
                buffer.m_130072_(value.reason(), 24);
                buffer.m_130072_(value.details(), 160);
            },
            buffer -> new ReportContactPayload(
                    buffer.m_130259_(), buffer.m_130136_(24), buffer.m_130136_(160)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
