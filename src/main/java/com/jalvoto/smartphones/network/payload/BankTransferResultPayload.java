/*
 * Reports the outcome of a bank transfer with a result string, a recipient name and an amount in
 * cents, under the bank_transfer_result id.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record BankTransferResultPayload(String result, String recipientName, long amountCents) implements PhonePayload {
    public static final PhonePayload.Type<BankTransferResultPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "bank_transfer_result"));
    public static final PhoneStreamCodec<FriendlyByteBuf, BankTransferResultPayload> STREAM_CODEC = PhoneStreamCodec.of((buffer, value) -> {
        // The bounds 32 and 48 follow the reader's order: result first, then recipientName.
        buffer.m_130072_(value.result(), 32);
        buffer.m_130072_(value.recipientName(), 48);
        // A negative amount is sent as 0, so a result built with -100 is received with amountCents
        // 0; non-negative amounts pass unchanged.
        buffer.m_130103_(Math.max(0L, value.amountCents()));
    }, buffer -> new BankTransferResultPayload(buffer.m_130136_(32), buffer.m_130136_(48), buffer.m_130258_()));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
