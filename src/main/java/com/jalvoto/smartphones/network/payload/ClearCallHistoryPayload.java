/*
 * Requests that call history be cleared; the record has no components, so the payload carries only
 * its clear_call_history id.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ClearCallHistoryPayload() implements PhonePayload {
    public static final PhonePayload.Type<ClearCallHistoryPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "clear_call_history"));
    /**
     * The codec is built by unit from one shared instance, which fits because a record without
     * components has no state to encode.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, ClearCallHistoryPayload> STREAM_CODEC = PhoneStreamCodec.unit(new ClearCallHistoryPayload());

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
