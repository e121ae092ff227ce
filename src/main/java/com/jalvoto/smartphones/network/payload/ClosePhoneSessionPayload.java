/*
 * Marks the end of a phone session with an empty record identified by close_phone_session.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ClosePhoneSessionPayload() implements PhonePayload {
    public static final PhonePayload.Type<ClosePhoneSessionPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "close_phone_session"));
    /**
     * Built with unit around a single instance, the same pattern as ClearCallHistoryPayload, since
     * there are no fields to write or read.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, ClosePhoneSessionPayload> STREAM_CODEC = PhoneStreamCodec.unit(new ClosePhoneSessionPayload());

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
