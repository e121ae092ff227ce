/*
 * Answers a bank unlock attempt with one result string under the bank_unlock_result id.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record BankUnlockResultPayload(String result) implements PhonePayload {
    public static final PhonePayload.Type<BankUnlockResultPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "bank_unlock_result"));
    /**
     * The result is written and read with the same bound of 32; the reader takes exactly one
     * string, so the payload holds nothing else.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, BankUnlockResultPayload> STREAM_CODEC = PhoneStreamCodec.of((buffer, value) -> buffer.m_130072_(value.result(), 32), buffer -> new BankUnlockResultPayload(buffer.m_130136_(32)));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
