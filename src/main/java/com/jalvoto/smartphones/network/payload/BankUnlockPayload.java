/*
 * Carries the security code for unlocking the bank under the bank_unlock id, as one string with a
 * bound of 8 on both write and read.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record BankUnlockPayload(String securityCode) implements PhonePayload {
    public static final PhonePayload.Type<BankUnlockPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "bank_unlock"));
    /**
     * The bound of 8 matches the one used for securityCode in BankCreateAccountPayload and
     * BankTransferPayload, so a code that fits there fits here too.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, BankUnlockPayload> STREAM_CODEC = PhoneStreamCodec.of((buffer, value) -> buffer.m_130072_(value.securityCode(), 8), buffer -> new BankUnlockPayload(buffer.m_130136_(8)));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
