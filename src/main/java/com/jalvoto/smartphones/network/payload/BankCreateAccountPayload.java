/*
 * Bundles an account name, a transfer id and a security code into one payload under the
 * bank_create_account id. Its codec writes the three strings in sequence, each with its own bound,
 * and reads them back in that same sequence.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record BankCreateAccountPayload(String accountName, String transferId, String securityCode) implements PhonePayload {
    public static final PhonePayload.Type<BankCreateAccountPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "bank_create_account"));
    public static final PhoneStreamCodec<FriendlyByteBuf, BankCreateAccountPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                // Each limit here (24, 6, 8) is repeated on the matching read below; changing one
                // without the other makes the two sides disagree on that field.
                buffer.m_130072_(value.accountName(), 24);
                buffer.m_130072_(value.transferId(), 6);
                buffer.m_130072_(value.securityCode(), 8);
            },
            buffer -> new BankCreateAccountPayload(buffer.m_130136_(24), buffer.m_130136_(6), buffer.m_130136_(8)));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
