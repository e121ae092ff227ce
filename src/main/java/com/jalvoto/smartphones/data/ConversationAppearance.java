/*
 * Stores a chat's theme, background, sent-bubble color and read-receipt flag, saves them to a
 * CompoundTag, and falls back to the defaults key by key when loading.
 */
package com.jalvoto.smartphones.data;

import com.jalvoto.smartphones.app.PhoneWallpapers;

import net.minecraft.nbt.CompoundTag;

public record ConversationAppearance(String theme, String background, int sentBubbleColor, boolean readReceipts) {
    public static ConversationAppearance defaults() {
        return new ConversationAppearance("system", "solid_mint", 0xFF4F8A68, true);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("theme", theme);
        tag.m_128359_("background", background);
        tag.m_128405_("sentBubbleColor", sentBubbleColor);
        tag.m_128379_("readReceipts", readReceipts);
        return tag;
    }

    public static ConversationAppearance load(CompoundTag tag) {
        ConversationAppearance defaults = defaults();
        // Only the background passes through PhoneWallpapers.normalize, and the theme is taken as
        // stored. readReceipts stays true unless the key is present and false.
        return new ConversationAppearance(
            tag.m_128441_("theme") ? tag.m_128461_("theme") : defaults.theme,
            PhoneWallpapers.normalize(tag.m_128441_("background") ? tag.m_128461_("background") : defaults.background),
            tag.m_128441_("sentBubbleColor") ? tag.m_128451_("sentBubbleColor") : defaults.sentBubbleColor,
            !tag.m_128441_("readReceipts") || tag.m_128471_("readReceipts"));
    }
}
