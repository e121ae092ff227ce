/*
 * Checks the phone-time arithmetic in AlarmSchedule and how PhoneData keeps alarms, calendar
 * events and notes: caps, sort order, replacement by id and survival through save and load.
 * AlarmSchedule counts absolute phone minutes from day 0, and an alarm stores either such a minute
 * as its trigger or REPEATING_DAILY, which shows as -1 when listed. The helpers at the end build
 * alarms and notes with fixed fields so each test varies only id, time and content.
 */
package com.jalvoto.smartphones.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

/** Alarm scheduling and the caps and orderings of notes, alarms and calendar events (jobs 53, 56, 57). */
class PersonalAppsDataTest {

    @Test
    void alarmScheduleCountsPhoneMinutesAndRollsOverMidnight() {
        assertEquals(360, AlarmSchedule.absolutePhoneMinute(0));       // tick 0 is 06:00
        assertEquals(1440, AlarmSchedule.absolutePhoneMinute(18000));  // midnight starts day 1
        long lateEvening = 17000;                                      // 1380 = 23:00 of day 0
        // 17000 ticks is 360 + 1020 = 1380 (23:00 of day 0): 23:30 today is 1410, 0:30 has passed
        // so it lands on day 1 at 1440 + 30 = 1470, and 23:00 equals now so it lands at 1440 +
        // 1380 = 2820.
        assertEquals(1410, AlarmSchedule.schedule(lateEvening, 0, 23, 30));
        assertEquals(1470, AlarmSchedule.schedule(lateEvening, 0, 0, 30), "a passed time moves past midnight");
        assertEquals(2820, AlarmSchedule.schedule(lateEvening, 0, 23, 0), "the current minute counts as passed");
        assertEquals(1470, AlarmSchedule.schedule(lateEvening, -3, 0, 30), "negative days count as today");
        // Two days ahead at 09:00 is 2 × 1440 + 540 = 3420.
        assertEquals(2 * 1440 + 540, AlarmSchedule.schedule(lateEvening, 2, 9, 0));
        // 1439 and 1441 are two minutes apart but straddle midnight, so one calendar day; a past
        // target gives 0, not a negative count.
        assertEquals(1, AlarmSchedule.calendarDaysUntil(1439, 1441));
        assertEquals(0, AlarmSchedule.calendarDaysUntil(3000, 100));
        assertEquals(720, AlarmSchedule.snoozeTarget(0), "five real minutes are 360 phone minutes");
        // 1470 reads as 00:30, and -1 wraps to 23:59 of the day before.
        assertEquals(0, AlarmSchedule.hour(1470));
        assertEquals(30, AlarmSchedule.minute(1470));
        assertEquals(23, AlarmSchedule.hour(-1));
        assertEquals(59, AlarmSchedule.minute(-1));
    }

    @Test
    void dailyAlarmsAreUnscheduledAndOldTagsLoadAsDailyAndEnabled() {
        UUID id = UUID.randomUUID();
        // A daily alarm has no trigger and counts as unscheduled, while even a trigger of 0 counts
        // as scheduled.
        assertFalse(alarm(id, 7, 0, AlarmSchedule.REPEATING_DAILY).scheduled());
        assertTrue(alarm(id, 7, 0, 0).scheduled());
        // A tag with only id and hour loads as daily and enabled; a full save then load keeps
        // trigger 5000 and disabled.
        CompoundTag old = new CompoundTag();
        old.m_128362_("id", id);
        old.m_128405_("hour", 7);
        PhoneAlarm loaded = PhoneAlarm.load(old);
        assertEquals(AlarmSchedule.REPEATING_DAILY, loaded.triggerMinute());
        assertTrue(loaded.enabled());
        PhoneAlarm saved = PhoneAlarm.load(alarm(id, 7, 0, 5000).withEnabled(false).save());
        assertEquals(5000, saved.triggerMinute());
        assertFalse(saved.enabled());
    }

    @Test
    void alarmsKeepAtMostThirtyTwoScheduledOnesFirst() {
        PhoneData data = new PhoneData();
        UUID daily = UUID.randomUUID();
        data.upsertAlarm(alarm(daily, 6, 0, AlarmSchedule.REPEATING_DAILY));
        data.upsertAlarm(alarm(UUID.randomUUID(), 5, 0, AlarmSchedule.REPEATING_DAILY));
        data.upsertAlarm(alarm(UUID.randomUUID(), 9, 0, 3000));
        data.upsertAlarm(alarm(UUID.randomUUID(), 8, 0, 2000));
        List<PhoneAlarm> sorted = data.alarms();
        // Scheduled alarms come first by trigger, then daily ones ordered by hour, so 05:00
        // precedes 06:00.
        assertEquals(List.of(2000L, 3000L, -1L, -1L), sorted.stream().map(PhoneAlarm::triggerMinute).toList());
        assertEquals(5, sorted.get(2).hour(), "daily alarms follow by hour");
        // 40 more scheduled alarms bring the count to 44, which the cap cuts to 32.
        for (int i = 0; i < 40; i++) data.upsertAlarm(alarm(UUID.randomUUID(), 1, i % 60, 10000 + i));
        assertEquals(32, data.alarms().size());
        // Replacing an existing id is not a new alarm, so it fits even at the cap.
        data.upsertAlarm(alarm(daily, 4, 0, AlarmSchedule.REPEATING_DAILY));
        assertTrue(data.alarms().stream().anyMatch(a -> a.id().equals(daily) && a.hour() == 4),
                "replacing an alarm fits at the cap");
        assertEquals(32, data.alarms().size());
    }

    @Test
    void calendarKeepsSixtyFourEventsByDayInInsertionOrder() {
        PhoneData data = new PhoneData();
        UUID first = UUID.randomUUID();
        data.upsertCalendarEvent(new PhoneCalendarEvent(first, 9, "first on 9"));
        data.upsertCalendarEvent(new PhoneCalendarEvent(UUID.randomUUID(), 3, "three"));
        data.upsertCalendarEvent(new PhoneCalendarEvent(UUID.randomUUID(), 9, "second on 9"));
        // Events sort by day and keep insertion order within one day.
        assertEquals(List.of("three", "first on 9", "second on 9"),
                data.calendarEvents().stream().map(PhoneCalendarEvent::title).toList());
        // 70 more events make 73, cut to 64; moving the first event to day 1 then puts it at index
        // 0.
        for (int i = 0; i < 70; i++) data.upsertCalendarEvent(new PhoneCalendarEvent(UUID.randomUUID(), 100 + i, "e" + i));
        assertEquals(64, data.calendarEvents().size());
        data.upsertCalendarEvent(new PhoneCalendarEvent(first, 1, "moved"));
        assertEquals("moved", data.calendarEvents().get(0).title());
        data.deleteCalendarEvent(first);
        assertEquals(63, data.calendarEvents().size());
        // A save and load round trip keeps all 63 events.
        assertEquals(63, PhoneData.load(data.save()).calendarEvents().size());
    }

    @Test
    void notesKeepTheNewestHundredTwentyEightAndEditingEvictsNone() {
        PhoneData data = new PhoneData();
        List<UUID> ids = new java.util.ArrayList<>();
        // Notes are added with update times 1 to 128, filling the cap exactly.
        for (int i = 1; i <= 128; i++) {
            UUID id = UUID.randomUUID();
            ids.add(id);
            data.upsertNote(note(id, "n" + i, i));
        }
        // Editing the second note to time 500 keeps the count at 128 and moves it to the front.
        data.upsertNote(note(ids.get(1), "edited", 500));
        assertEquals(128, data.notes().size());
        assertEquals("edited", data.notes().get(0).content(), "newest first");
        // A brand-new note evicts the one with the oldest update time, the first note at time 1.
        data.upsertNote(note(UUID.randomUUID(), "new", 600));
        assertEquals(128, data.notes().size());
        assertFalse(data.notes().stream().anyMatch(n -> n.id().equals(ids.get(0))), "least recently updated goes");
        data.deleteNote(ids.get(1));
        assertEquals(127, data.notes().size());
        assertEquals(127, PhoneData.load(data.save()).notes().size());
    }

    @Test
    void noteLoadFallsBackToDefaultFontAndSizeButSpansKeepTheirs() {
        CompoundTag tag = note(UUID.randomUUID(), "hello", 1).save();
        // A blank font falls back to minecraft:default and a missing size to 1, while the spans
        // load unchanged.
        tag.m_128359_("font", " ");
        tag.remove("fontSize");
        PhoneNote loaded = PhoneNote.load(tag);
        assertEquals("minecraft:default", loaded.font());
        assertEquals(1, loaded.fontSize());
        assertEquals(new PhoneNoteSpan(0, 2, 7, "", true, false, 0), loaded.spans().get(0));
    }

    /**
     * Every alarm shares the same label, enabled flag and sound; only id, time and trigger vary.
     */
    private static PhoneAlarm alarm(UUID id, int hour, int minute, long trigger) {
        return new PhoneAlarm(id, hour, minute, "label", true, trigger, "morning_pulse");
    }

    /**
     * Every note shares the same non-content fields and one fixed span, so load checks can compare
     * against it.
     */
    private static PhoneNote note(UUID id, String content, long updatedAt) {
        return new PhoneNote(id, content, 1, 2, updatedAt, false, "minecraft:uniform", false, false, 2,
                List.of(new PhoneNoteSpan(0, 2, 7, "", true, false, 0)));
    }
}
