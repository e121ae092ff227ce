/*
 * Requests a transfer to another bank account, carrying a recipient id, an amount in cents and a
 * security code under the bank_transfer id. The codec writes the three fields in order and reads
 * them back in the same order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record BankTransferPayload(String recipientAccountId, long amountCents, String securityCode) implements PhonePayload {
    public static final PhonePayload.Type<BankTransferPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "bank_transfer"));
    public static final PhoneStreamCodec<FriendlyByteBuf, BankTransferPayload> STREAM_CODEC = PhoneStreamCodec.of((buffer, value) -> {
        buffer.m_130072_(value.recipientAccountId(), 16);
        // The amount is written as given with m_130103_ and read back with m_130258_. No clamp is
        // applied here, unlike the result and notification payloads.
        buffer.m_130103_(value.amountCents());
        buffer.m_130072_(value.securityCode(), 8);
    }, buffer -> new BankTransferPayload(buffer.m_130136_(16), buffer.m_130258_(), buffer.m_130136_(8)));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
