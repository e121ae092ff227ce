/*
 * Covers PhoneData persistence and its capped call history, plus the rules for message presence.
 * One test fills almost every section of a phone, then saves, loads and saves again, and requires
 * the second tag to equal the first. That means load must write back exactly what it read. Call
 * history tests use one shared entry builder, first to check capacity and de-duplication, then to
 * check how PhoneCallHistoryEntry.load and PhoneData.load treat corrupt entries. The presence test
 * first checks MessagePresence's static helpers directly and then checks that load applies the
 * same normalisation.
 */
package com.jalvoto.smartphones.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.Test;

class PhoneDataTest {
    /**
     * Every field except the two UUIDs and the outcome is fixed, so entries differ only by call
     * id, the other phone's id and the outcome.
     */
    private static PhoneCallHistoryEntry call(UUID callId, String outcome) {
        return new PhoneCallHistoryEntry(callId, UUID.randomUUID(), "Bob", 4321, "incoming", outcome,
                1000L, 2000L, 5000L, 3);
    }

    @Test
    void saveLoadSaveGivesTheSameTag() {
        UUID zed = UUID.randomUUID();
        UUID amy = UUID.randomUUID();
        PhoneData data = new PhoneData();
        // The contacts are added with Zed before amy so the round trip also covers a
        // non-alphabetical order and a lower-case name.
        data.addContact(new PhoneContact(zed, "Zed"));
        data.addContact(new PhoneContact(amy, "amy"));
        data.setFavorite(amy, true);
        data.setConversationPinned(zed, true);
        // A moved home app, so the order is the canonical one load writes back (the defaults'
        // order string is not; load rewrites it with the same slots).
        PhoneSettings defaults = PhoneSettings.defaults();
        // The notes app is moved to slot 0 of the default home order.
        data.setSettings(defaults.withHomeAppOrder(PhoneSettings.moveHomeApp(defaults.homeAppOrder(), "notes", 0)));
        data.setAppFolders(List.of(new PhoneAppFolder("Calls", List.of("phone", "contacts"))));
        data.upsertAlarm(new PhoneAlarm(UUID.randomUUID(), 7, 30, "Wake", true,
                AlarmSchedule.REPEATING_DAILY, "chime"));
        // The second alarm uses a plain number where the first uses AlarmSchedule.REPEATING_DAILY,
        // so both schedule forms are saved.
        data.upsertAlarm(new PhoneAlarm(UUID.randomUUID(), 18, 5, "Oven", false, 4200L, "bell"));
        data.upsertCalendarEvent(new PhoneCalendarEvent(UUID.randomUUID(), 12, "Harvest"));
        // The events are added with the later number first, so the comparison below also covers
        // the order load gives back.
        data.upsertCalendarEvent(new PhoneCalendarEvent(UUID.randomUUID(), 3, "Market"));
        data.addCallHistory(call(UUID.randomUUID(), "missed"));
        data.addCallHistory(call(UUID.randomUUID(), "answered"));
        data.setNotificationPreference("app", "messages", new NotificationPreference(false, true));
        // The contact preference is keyed by the UUID's string form, and it is read back through
        // contactNotificationSettings with the UUID itself.
        data.setNotificationPreference("contact", amy.toString(), new NotificationPreference(true, false));
        data.setMessageProfile(new MessageProfile("Amy", "amy_1"));
        data.setMessageStatus("busy");

        CompoundTag saved = data.save();
        PhoneData loaded = PhoneData.load(saved);
        // Comparing whole tags catches any field that save writes but load drops, or that load
        // normalises into a different value.
        assertEquals(saved, loaded.save());
        assertEquals(data.contacts(), loaded.contacts());
        assertEquals(data.settings(), loaded.settings());
        assertEquals(data.appFolders(), loaded.appFolders());
        assertEquals(2, loaded.alarms().size());
        assertEquals(data.alarms(), loaded.alarms());
        assertEquals(data.calendarEvents(), loaded.calendarEvents());
        assertEquals(data.callHistory(), loaded.callHistory());
        assertEquals(new NotificationPreference(false, true), loaded.appNotificationSettings("messages"));
        assertEquals(new NotificationPreference(true, false), loaded.contactNotificationSettings(amy));
        assertEquals(new MessageProfile("Amy", "amy_1"), loaded.messageProfile());
        assertEquals("busy", loaded.messageStatus());
    }

    @Test
    void callHistoryKeepsTheNewestHundredAndOneEntryPerCall() {
        PhoneData data = new PhoneData();
        List<UUID> ids = new ArrayList<>();
        // Adding 101 entries is one more than the history keeps.
        for (int i = 0; i < 101; i++) {
            ids.add(UUID.randomUUID());
            data.addCallHistory(call(ids.get(i), "answered"));
        }
        assertEquals(100, data.callHistory().size());
        // The newest entry is at index 0, and the first one added (ids[0]) was pushed out to keep
        // the size at 100.
        assertEquals(ids.get(100), data.callHistory().get(0).callId());
        assertEquals(0, data.callHistory().stream().filter(e -> e.callId().equals(ids.get(0))).count());

        // Adding again with an existing call id replaces the stored entry instead of adding a
        // second one.
        data.addCallHistory(call(ids.get(50), "missed"));
        assertEquals(100, data.callHistory().size());
        // The replaced entry moves to the front as the newest, with its new outcome, and the size
        // stays at 100.
        assertEquals(ids.get(50), data.callHistory().get(0).callId());
        assertEquals("missed", data.callHistory().get(0).outcome());
        assertEquals(1, data.callHistory().stream().filter(e -> e.callId().equals(ids.get(50))).count());
    }

    @Test
    void unreadableCallHistoryEntriesAreDropped() {
        PhoneCallHistoryEntry entry = call(UUID.randomUUID(), "rejected");
        // An intact entry round-trips to an equal record, so the nulls below come from the single
        // field changed in each copy.
        assertEquals(entry, PhoneCallHistoryEntry.load(entry.save()));

        CompoundTag noCallId = entry.save();
        noCallId.m_128359_("callId", "not a uuid");
        CompoundTag noOtherPhone = entry.save();
        // otherPhoneId is overwritten with an int, so the UUID that load expects is no longer
        // readable.
        noOtherPhone.m_128405_("otherPhoneId", 7);
        CompoundTag badDirection = entry.save();
        badDirection.m_128359_("direction", "sideways");
        CompoundTag badOutcome = entry.save();
        badOutcome.m_128359_("outcome", "dropped");
        for (CompoundTag bad : List.of(noCallId, noOtherPhone, badDirection, badOutcome)) {
            assertNull(PhoneCallHistoryEntry.load(bad));
        }

        // PhoneData.load skips them instead of failing the whole phone.
        CompoundTag tag = new CompoundTag();
        // The good entry sits between two bad ones, so skipping a bad entry at the start or in the
        // middle must not lose the good one.
        ListTag list = new ListTag();
        list.add(badOutcome);
        list.add(entry.save());
        list.add(noCallId);
        tag.m_128365_("callHistory", list);
        assertEquals(List.of(entry), PhoneData.load(tag).callHistory());
    }

    @Test
    void presenceKeepsTheFourChoicesAndHidesInvisibleOrOfflinePlayers() {
        // A null preference falls back to online.
        assertEquals("online", MessagePresence.normalizePreference(null));
        for (String kept : List.of("online", "busy", "away", "invisible")) {
            assertEquals(kept, MessagePresence.normalizePreference(kept));
        }
        // Matching is exact: upper case, an empty string, leading spaces and offline are all
        // refused, and online is used in their place.
        for (String refused : List.of("offline", "BUSY", "", " away")) {
            assertEquals("online", MessagePresence.normalizePreference(refused));
        }

        assertEquals("away", MessagePresence.visibleStatus("away", true));
        // The boolean is whether the player is online. An online player's unknown status shows as
        // online, invisible shows as offline, and an offline player shows offline whatever status
        // was stored.
        assertEquals("online", MessagePresence.visibleStatus("gone", true));
        assertEquals("offline", MessagePresence.visibleStatus("invisible", true));
        assertEquals("offline", MessagePresence.visibleStatus("busy", false));

        CompoundTag stored = new CompoundTag();
        stored.m_128359_("messageStatus", "offline");
        // offline is not one of the four choices, so a stored offline is normalised to online when
        // loaded.
        assertEquals("online", PhoneData.load(stored).messageStatus());
    }
}
