/*
 * Holds mute, notification and sound flags for a group and reads and writes them as CompoundTag
 * booleans.
 */
package com.jalvoto.smartphones.data;

import net.minecraft.nbt.CompoundTag;

public record GroupNotificationSettings(boolean muted, boolean showNotifications, boolean soundEnabled) {
    public static GroupNotificationSettings defaults() {
        return new GroupNotificationSettings(false, true, true);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("muted", muted);
        tag.m_128379_("showNotifications", showNotifications);
        tag.m_128379_("soundEnabled", soundEnabled);
        return tag;
    }

    public static GroupNotificationSettings load(CompoundTag tag) {
        // muted takes the raw tag value, while showNotifications and soundEnabled stay true unless
        // the key is present and false.
        return new GroupNotificationSettings(
            tag.m_128471_("muted"),
            !tag.m_128441_("showNotifications") || tag.m_128471_("showNotifications"),
            !tag.m_128441_("soundEnabled") || tag.m_128471_("soundEnabled"));
    }
}
