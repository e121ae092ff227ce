/*
 * Asks for a marketplace listing to be deleted, carrying only its UUID under the
 * marketplace_delete id.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record DeleteMarketplaceListingPayload(UUID listingId) implements PhonePayload {
    public static final PhonePayload.Type<DeleteMarketplaceListingPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "marketplace_delete"));

    /**
     * One UUID is written and one is read, the same layout as DeleteConversationPayload. The
     * marketplace_ prefix in the id is shared with the listing-creation payload.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, DeleteMarketplaceListingPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> buffer.m_130077_(value.listingId()),
            buffer -> new DeleteMarketplaceListingPayload(buffer.m_130259_()));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
