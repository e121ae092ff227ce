/*
 * Signals a bank lock with no data: the record has no components, so its codec writes nothing and
 * its reader only builds a fresh instance.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record BankLockPayload() implements PhonePayload {
    public static final PhonePayload.Type<BankLockPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "bank_lock"));
    /**
     * Nothing is written, so decoding consumes no bytes, and every decoded value is an empty
     * record equal to any other instance.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, BankLockPayload> STREAM_CODEC = PhoneStreamCodec.of((buffer, value) -> { }, buffer -> new BankLockPayload());

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
