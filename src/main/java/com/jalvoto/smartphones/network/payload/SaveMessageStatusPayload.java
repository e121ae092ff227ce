/*
 * Sends a single status string through PhoneStreamCodec.composite, pairing a stringUtf8(16) codec
 * with the status accessor and the record constructor, so no manual read or write code is needed.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * The one-component form of composite takes one codec, one getter and a one-argument constructor.
 */
public record SaveMessageStatusPayload(String status) implements PhonePayload {
    public static final Type<SaveMessageStatusPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_message_status"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveMessageStatusPayload> STREAM_CODEC = PhoneStreamCodec.composite(
            PhoneByteBufCodecs.stringUtf8(16), SaveMessageStatusPayload::status, SaveMessageStatusPayload::new);

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
