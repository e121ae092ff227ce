/*
 * One Marketplace chat line with sender id, sender name, body and time, cleaned on construction
 * and saved to or loaded from a CompoundTag.
 */
package com.jalvoto.smartphones.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record MarketplaceChatMessage(UUID senderId, String senderName, String body, long sentAt) {
    public static final int MAX_BODY_LENGTH = 160;

    /**
     * Rejects a null sender and any body that is blank after cleaning. For such stored data, load
     * therefore throws IllegalArgumentException rather than returning null.
     */
    public MarketplaceChatMessage {
        if (senderId == null) throw new IllegalArgumentException("missing Marketplace chat sender");
        senderName = clean(senderName, 48);
        body = clean(body, MAX_BODY_LENGTH);
        if (body.isBlank()) throw new IllegalArgumentException("empty Marketplace chat message");
        sentAt = Math.max(0L, sentAt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("senderId", senderId);
        tag.m_128359_("senderName", senderName);
        tag.m_128359_("body", body);
        tag.m_128356_("sentAt", sentAt);
        return tag;
    }

    public static MarketplaceChatMessage load(CompoundTag tag) {
        return new MarketplaceChatMessage(
            tag.m_128342_("senderId"), tag.m_128461_("senderName"), tag.m_128461_("body"),
            tag.m_128454_("sentAt"));
    }

    public static String normalizeBody(String value) {
        return clean(value, MAX_BODY_LENGTH);
    }

    private static String clean(String value, int maximum) {
        if (value == null) return "";
        // Control characters become spaces, whitespace runs collapse and the ends are stripped, so
        // "  hi\n\nthere " becomes "hi there". A cut at the limit is stripped again to drop a
        // trailing space.
        String clean = value.replaceAll("\\p{Cntrl}", " ").replaceAll("\\s+", " ").strip();
        return clean.length() <= maximum ? clean : clean.substring(0, maximum).strip();
    }
}
