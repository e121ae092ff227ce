/*
 * Calendar event record with tag round-tripping. Its id, day and title are stored under keys of
 * the same names.
 */
package com.jalvoto.smartphones.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A titled event on a world day. Ordering by day is kept by PhoneData.
 */
public record PhoneCalendarEvent(UUID id, int worldDay, String title) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128405_("worldDay", worldDay);
        tag.m_128359_("title", title);
        return tag;
    }

    public static PhoneCalendarEvent load(CompoundTag tag) {
        // The title is passed as read and not trimmed or length-checked.
        return new PhoneCalendarEvent(tag.m_128342_("id"), tag.m_128451_("worldDay"), tag.m_128461_("title"));
    }
}
