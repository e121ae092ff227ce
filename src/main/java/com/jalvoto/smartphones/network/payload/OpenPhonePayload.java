/*
 * A fieldless signal that the phone screen should be opened.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record OpenPhonePayload() implements PhonePayload {
    public static final Type<OpenPhonePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "open_phone"));
    /**
     * With no fields to encode, the codec is built from one fixed instance, and every decoded
     * payload equals it.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, OpenPhonePayload> STREAM_CODEC = PhoneStreamCodec.unit(new OpenPhonePayload());

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
