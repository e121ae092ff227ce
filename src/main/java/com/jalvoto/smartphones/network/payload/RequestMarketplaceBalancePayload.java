/*
 * Asks for a marketplace balance, sending only a security code bounded to 8.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record RequestMarketplaceBalancePayload(String securityCode) implements PhonePayload {

    public static final Type<RequestMarketplaceBalancePayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "marketplace_balance_request"));

    /**
     * The security code is the whole payload; its bound of 8 is the same as the one used in
     * PurchaseMarketplaceListingPayload.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, RequestMarketplaceBalancePayload> STREAM_CODEC =
            PhoneStreamCodec.of(
                    (buffer, value) -> buffer.m_130072_(value.securityCode(), 8),
                    buffer -> new RequestMarketplaceBalancePayload(buffer.m_130136_(8)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
