/*
 * Returns a marketplace balance query's outcome as a result string and a balance in cents, with
 * negative balances sent as zero.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record MarketplaceBalanceResultPayload(String result, long balanceCents) implements PhonePayload {
    public static final Type<MarketplaceBalanceResultPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "marketplace_balance_result"));
    public static final PhoneStreamCodec<FriendlyByteBuf, MarketplaceBalanceResultPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130072_(value.result(), 32);
                // Math.max floors the balance at zero, so -250 is sent as 0 while 1999 is sent
                // unchanged. The reader applies no such check, and decodes whatever value arrives.
                buffer.m_130103_(Math.max(0L, value.balanceCents()));
            },
            buffer -> new MarketplaceBalanceResultPayload(buffer.m_130136_(32), buffer.m_130258_()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
