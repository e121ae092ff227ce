/*
 * Carries a new marketplace listing with a title, a description, a price in cents, a quantity and
 * an anonymous flag, under the marketplace_create id rather than one matching the class name. The
 * codec writes the five fields in order and reads them back in that order, with no range checks on
 * either side.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record CreateMarketplaceListingPayload(
        String title,
        String description,
        long priceCents,
        int quantity,
        boolean anonymous
) implements PhonePayload {
    public static final PhonePayload.Type<CreateMarketplaceListingPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "marketplace_create"));

    public static final PhoneStreamCodec<FriendlyByteBuf, CreateMarketplaceListingPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130072_(value.title(), 48);
                // The description bound is 320 against 48 for the title, and both are repeated in
                // the reader below.
                buffer.m_130072_(value.description(), 320);
                // Price and quantity are sent as given, so a negative price or a zero quantity
                // reaches the reader unchanged.
                buffer.m_130103_(value.priceCents());
                buffer.m_130130_(value.quantity());
                buffer.writeBoolean(value.anonymous());
            },
            buffer -> new CreateMarketplaceListingPayload(
                    buffer.m_130136_(48),
                    buffer.m_130136_(320),
                    buffer.m_130258_(),
                    buffer.m_130242_(),
                    buffer.readBoolean()
            ));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
