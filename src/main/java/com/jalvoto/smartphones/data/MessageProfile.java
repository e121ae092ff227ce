/*
 * Immutable pair of profile strings with an NBT round trip: save writes both fields and load reads
 * them back under the same keys.
 */
package com.jalvoto.smartphones.data;

import net.minecraft.nbt.CompoundTag;

/**
 * Messaging identity: an optional display name and an optional "#username". Either may be empty,
 * and an empty username means first-run setup has not finished.
 */
public record MessageProfile(String displayName, String username) {
    public static MessageProfile empty() {
        return new MessageProfile("", "");
    }

    /**
     * The display name when one is set, otherwise the fallback (usually the account name). Null
     * fallbacks give "".
     */
    public String resolvedName(String fallback) {
        // A name made only of whitespace counts as unset. displayName must not be null, or isBlank
        // throws.
        if (!displayName.isBlank()) return displayName;
        return fallback == null ? "" : fallback;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("displayName", displayName);
        tag.m_128359_("username", username);
        return tag;
    }

    public static MessageProfile load(CompoundTag tag) {
        return new MessageProfile(tag.m_128461_("displayName"), tag.m_128461_("username"));
    }
}
