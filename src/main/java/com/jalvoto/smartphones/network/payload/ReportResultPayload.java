/*
 * Sends one result string back after a report, bounded to 24 on the wire.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ReportResultPayload(String result) implements PhonePayload {
    public static final Type<ReportResultPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "report_result"));

    /**
     * The writer and the reader both use the bound 24; the record applies no check or default of
     * its own.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, ReportResultPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> buffer.m_130072_(value.result(), 24),
            buffer -> new ReportResultPayload(buffer.m_130136_(24)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
