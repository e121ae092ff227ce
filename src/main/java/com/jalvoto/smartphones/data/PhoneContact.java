/*
 * Contact record holding a player id and a fallback name, stored under "id" and "name" in a
 * CompoundTag.
 */
package com.jalvoto.smartphones.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A saved contact or group member: the player's id and the name stored when it was added. Live
 * profile names are resolved by the callers, so this name is only the fallback.
 */
public record PhoneContact(UUID id, String name) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128359_("name", name);
        return tag;
    }

    /**
     * Unlike PhoneCallHistoryEntry.load, this has no presence check and never returns null.
     */
    public static PhoneContact load(CompoundTag tag) {
        // A missing id fails here, and the saved-data loader quarantines the entry that held it.
        return new PhoneContact(tag.m_128342_("id"), tag.m_128461_("name"));
    }
}
