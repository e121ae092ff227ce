/*
 * Carries a result string and a transfer id under the bank_create_account_result id, written and
 * read as two bounded strings in a fixed order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record BankCreateAccountResultPayload(String result, String transferId) implements PhonePayload {
    public static final PhonePayload.Type<BankCreateAccountResultPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "bank_create_account_result"));
    public static final PhoneStreamCodec<FriendlyByteBuf, BankCreateAccountResultPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                // result uses a bound of 32 and transferId a bound of 6, the same 6 that
                // BankCreateAccountPayload uses for its transferId; the reader below repeats both
                // bounds in this order.
                buffer.m_130072_(value.result(), 32);
                buffer.m_130072_(value.transferId(), 6);
            },
            buffer -> new BankCreateAccountResultPayload(buffer.m_130136_(32), buffer.m_130136_(6)));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
