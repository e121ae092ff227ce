/*
 * Immutable notification record whose constructor fixes the type to one of five known values and
 * trims its text fields to set lengths, for both new entries and ones loaded from NBT.
 */
package com.jalvoto.smartphones.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record PhoneNotificationEntry(String type, UUID sourceId, String sourceName, String senderName, String body,
                                     long createdAt) {
    public static final String DIRECT = "direct";
    public static final String GROUP = "group";
    public static final String CALL = "call";
    public static final String BANK = "bank";
    public static final String MARKETPLACE = "marketplace";

    public PhoneNotificationEntry {
        // Any unrecognized or null type falls back to DIRECT; for example, "promo" becomes
        // "direct".
        type = GROUP.equals(type) ? GROUP : CALL.equals(type) ? CALL
                : BANK.equals(type) ? BANK : MARKETPLACE.equals(type) ? MARKETPLACE : DIRECT;
        // Names are cut to 48 characters and the body to 160; null text becomes "".
        sourceName = limit(sourceName, 48);
        senderName = limit(senderName, 48);
        body = limit(body, 160);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type);
        tag.m_128362_("sourceId", sourceId);
        tag.m_128359_("sourceName", sourceName);
        tag.m_128359_("senderName", senderName);
        tag.m_128359_("body", body);
        tag.m_128356_("createdAt", createdAt);
        return tag;
    }

    public static PhoneNotificationEntry load(CompoundTag tag) {
        // Returns null rather than an entry when the sourceId check fails, so callers must handle
        // a null result.
        if (!tag.m_128403_("sourceId")) return null;
        return new PhoneNotificationEntry(tag.m_128461_("type"), tag.m_128342_("sourceId"),
                tag.m_128461_("sourceName"), tag.m_128461_("senderName"),
                tag.m_128461_("body"), tag.m_128454_("createdAt"));
    }

    private static String limit(String value, int maxLength) {
        if (value == null) return "";
        // Example: a 200-character body keeps its first 160 characters, while a 160-character one
        // is kept whole.
        return value.length() <= maxLength ? value : value.substring(0, maxLength);
    }
}
