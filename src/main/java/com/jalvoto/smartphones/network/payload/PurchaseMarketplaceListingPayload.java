/*
 * Sends a request to buy one marketplace listing, carrying the listing id and a security code. The
 * codec writes the id and then the code with a bound of 8, and reads them back in the same order
 * with the same bound.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record PurchaseMarketplaceListingPayload(
        UUID listingId,
        String securityCode) implements PhonePayload {

    public static final Type<PurchaseMarketplaceListingPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "marketplace_purchase"));

    /**
     * The bound 8 appears in both the write and the read; changing only one of them would let the
     * two sides disagree about which codes fit.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, PurchaseMarketplaceListingPayload> STREAM_CODEC =
            PhoneStreamCodec.of(
                    (buffer, value) -> {
                        buffer.m_130077_(value.listingId());
                        buffer.m_130072_(value.securityCode(), 8);
                    },
                    buffer -> new PurchaseMarketplaceListingPayload(buffer.m_130259_(), buffer.m_130136_(8)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
