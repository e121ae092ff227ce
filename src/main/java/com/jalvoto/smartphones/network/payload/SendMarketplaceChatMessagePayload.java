/*
 * Carries one marketplace chat line, addressed by listing UUID and buyer UUID, with a body capped
 * at 160.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SendMarketplaceChatMessagePayload(UUID listingId, UUID buyerId, String body) implements PhonePayload {
    public static final Type<SendMarketplaceChatMessagePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "marketplace_chat_message"));
    /**
     * The listing id is written first and the buyer id second, and decode reads them in that
     * order. Both are UUIDs, so swapping one side would silently exchange them rather than fail.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SendMarketplaceChatMessagePayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130077_(payload.listingId());
        buf.m_130077_(payload.buyerId());
        buf.m_130072_(payload.body(), 160);
    }, buf -> new SendMarketplaceChatMessagePayload(buf.m_130259_(), buf.m_130259_(), buf.m_130136_(160)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
