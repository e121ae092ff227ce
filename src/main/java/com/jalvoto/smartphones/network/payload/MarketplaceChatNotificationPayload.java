/*
 * Carries an alert about a marketplace chat message: the listing and buyer ids, the sender's name,
 * the listing title, and the show, sound and volume settings. The writer keeps volume within 0 to
 * 100, and the reader takes the value as it arrives. As in the other alert payloads, field order
 * on both sides must match exactly.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record MarketplaceChatNotificationPayload(
        UUID listingId,
        UUID buyerId,
        String senderName,
        String listingTitle,
        boolean showNotification,
        boolean playSound,
        int volume) implements PhonePayload {
    public static final Type<MarketplaceChatNotificationPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "marketplace_chat_notification"));
    /**
     * listingId and buyerId are both UUIDs, so only their order keeps them apart. The string
     * limits are 48 for senderName and 64 for listingTitle, and they must match the reader's
     * m_130136_ arguments.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, MarketplaceChatNotificationPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.listingId());
                buffer.m_130077_(value.buyerId());
                buffer.m_130072_(value.senderName(), 48);
                buffer.m_130072_(value.listingTitle(), 64);
                buffer.writeBoolean(value.showNotification());
                buffer.writeBoolean(value.playSound());
                // Volume is clamped before writing: 150 is sent as 100, -5 as 0 and 40 as 40. A
                // payload built in memory keeps its unclamped volume; only the decoded copy is
                // within range.
                buffer.m_130130_(Math.max(0, Math.min(100, value.volume())));
            },
            buffer -> new MarketplaceChatNotificationPayload(
                    buffer.m_130259_(),
                    buffer.m_130259_(),
                    buffer.m_130136_(48),
                    buffer.m_130136_(64),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.m_130242_()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
