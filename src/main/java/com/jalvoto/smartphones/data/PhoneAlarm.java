/*
 * Immutable alarm record that writes itself to a CompoundTag and rebuilds from one. The enabled
 * toggle works by copying through withEnabled. load fills defaults so that older tags still read.
 */
package com.jalvoto.smartphones.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * An alarm at hour:minute. triggerMinute is the absolute phone minute of a one-off alarm
 * (see AlarmSchedule), or AlarmSchedule.REPEATING_DAILY (-1) for one that rings every day.
 */
public record PhoneAlarm(UUID id, int hour, int minute, String label, boolean enabled, long triggerMinute,
                         String ringtone) {
    /**
     * True for a one-off alarm with an absolute trigger minute, false for a daily one.
     */
    public boolean scheduled() {
        // Zero counts as a scheduled minute. Any negative value, not only REPEATING_DAILY, counts
        // as daily.
        return triggerMinute >= 0L;
    }

    public PhoneAlarm withEnabled(boolean nextEnabled) {
        // The id stays the same, so the toggled copy replaces the same alarm rather than adding a
        // new one.
        return new PhoneAlarm(id, hour, minute, label, nextEnabled, triggerMinute, ringtone);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128405_("hour", hour);
        tag.m_128405_("minute", minute);
        tag.m_128359_("label", label);
        tag.m_128379_("enabled", enabled);
        tag.m_128356_("triggerMinute", triggerMinute);
        tag.m_128359_("ringtone", ringtone);
        return tag;
    }

    /**
     * Alarms saved without a trigger minute load as daily ones, and without the enabled key as
     * enabled.
     */
    public static PhoneAlarm load(CompoundTag tag) {
        // Example: a tag holding "enabled" = false gives !true || false, so false. A tag without
        // "enabled" gives true whatever the other read returns.
        return new PhoneAlarm(tag.m_128342_("id"), tag.m_128451_("hour"), tag.m_128451_("minute"),
                tag.m_128461_("label"), !tag.m_128441_("enabled") || tag.m_128471_("enabled"),
                tag.m_128441_("triggerMinute") ? tag.m_128454_("triggerMinute") : AlarmSchedule.REPEATING_DAILY,
                tag.m_128461_("ringtone"));
    }
}
