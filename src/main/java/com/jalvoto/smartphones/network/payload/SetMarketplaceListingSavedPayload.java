/*
 * Saves or unsaves a marketplace listing by sending the listing UUID followed by the saved flag.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SetMarketplaceListingSavedPayload(UUID listingId, boolean saved) implements PhonePayload {
    public static final Type<SetMarketplaceListingSavedPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "marketplace_listing_saved"));
    /**
     * Decode reads the listing UUID with m_130259_ and then the boolean. This must match the write
     * order here, because the constructor takes them in that sequence.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SetMarketplaceListingSavedPayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130077_(payload.listingId());
        buf.writeBoolean(payload.saved());
    }, buf -> new SetMarketplaceListingSavedPayload(buf.m_130259_(), buf.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
