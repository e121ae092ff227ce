/*
 * Pair of switches stored under "enabled" and "sound". save always writes both keys, so load's
 * fallback only matters for tags that lack them.
 */
package com.jalvoto.smartphones.data;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-app or per-contact notification switch plus its sound switch. Both default to on.
 */
public record NotificationPreference(boolean enabled, boolean sound) {
    public static NotificationPreference defaults() {
        return new NotificationPreference(true, true);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("enabled", enabled);
        tag.m_128379_("sound", sound);
        return tag;
    }

    /**
     * A missing key reads as true, matching defaults().
     */
    public static NotificationPreference load(CompoundTag tag) {
        // For example, a tag holding only enabled=false loads as enabled false with sound still
        // on.
        return new NotificationPreference(
            !tag.m_128441_("enabled") || tag.m_128471_("enabled"),
            !tag.m_128441_("sound") || tag.m_128471_("sound"));
    }
}
