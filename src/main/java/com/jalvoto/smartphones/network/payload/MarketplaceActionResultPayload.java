/*
 * Returns the outcome of a marketplace action as a result string plus an optional listing id. The
 * codec maps a null id to a fixed sentinel when writing and back to null when reading.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record MarketplaceActionResultPayload(String result, UUID listingId) implements PhonePayload {
    /**
     * Sentinel written in place of a null listingId, which lets the id field always be encoded.
     */
    private static final UUID NO_LISTING = new UUID(0L, 0L);
    public static final Type<MarketplaceActionResultPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "marketplace_result"));
    public static final PhoneStreamCodec<FriendlyByteBuf, MarketplaceActionResultPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130072_(value.result(), 32);
                // A null id is replaced by NO_LISTING before writing, because the UUID field
                // cannot carry null itself. The result string is capped at 32 characters.
                buffer.m_130077_(value.listingId() == null ? NO_LISTING : value.listingId());
            },
            buffer -> new MarketplaceActionResultPayload(buffer.m_130136_(32), emptyToNull(buffer.m_130259_())));

    /**
     * Turns the sentinel back into null, so a null listingId comes back as null after a round
     * trip. A real id that equals NO_LISTING would also decode as null.
     */
    private static UUID emptyToNull(UUID id) {
        return NO_LISTING.equals(id) ? null : id;
    }

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
