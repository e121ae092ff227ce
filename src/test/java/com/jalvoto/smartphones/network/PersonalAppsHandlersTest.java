/*
 * Checks that note, alarm and calendar payloads change a player's stored PhoneData only when the
 * matching app is installed and its local_storage permission is granted. Each test re-sends the
 * same payload between SetAppInstalledPayload and SetAppPermissionPayload changes, so each result
 * differs from the last only by the gates. The phone helper reads the live PhoneData from
 * SmartphoneSavedData after every send. Notes are also checked for span clipping, font and size
 * fallback, and length limits, alarms and events for removal by flag, and events for sorting.
 */
package com.jalvoto.smartphones.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.data.PhoneAlarm;
import com.jalvoto.smartphones.data.PhoneCalendarEvent;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.PhoneNote;
import com.jalvoto.smartphones.data.PhoneNoteSpan;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.network.payload.DeleteNotePayload;
import com.jalvoto.smartphones.network.payload.SaveAlarmPayload;
import com.jalvoto.smartphones.network.payload.SaveCalendarEventPayload;
import com.jalvoto.smartphones.network.payload.SaveNotesPayload;
import com.jalvoto.smartphones.network.payload.SetAppInstalledPayload;
import com.jalvoto.smartphones.network.payload.SetAppPermissionPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Notes, alarms and calendar handlers (jobs 53, 56, 57): app and local_storage gates, normalising. */
class PersonalAppsHandlersTest {
    @TempDir
    Path worldDir;

    /**
     * The note id is kept so the same note can be deleted at the end.
     */
    @Test
    void notesNeedTheAppAndStorageAndAreNormalised() {
        try (ServerWorld world = new ServerWorld(worldDir)) {
            ServerPlayer player = world.join("notes_writer");
            UUID id = UUID.randomUUID();
            // The third span has a negative start, an unknown font and -1 in its last field, and
            // it is kept in a corrected form.
            List<PhoneNoteSpan> spans = List.of(
                    new PhoneNoteSpan(8, 20, 1, "minecraft:uniform", true, false, 9),   // cut to the text
                    new PhoneNoteSpan(12, 15, 1, "minecraft:uniform", false, false, 1), // past the end: dropped
                    new PhoneNoteSpan(-5, 3, 2, "evil:font", false, true, -1),
                    new PhoneNoteSpan(4, 4, 3, "minecraft:default", false, false, 1));  // empty: dropped
            SaveNotesPayload save = new SaveNotesPayload(id, "0123456789", 5, 6, true, "other:font", true, false, 7, spans);

            world.send(player, save);
            assertTrue(phone(world, player).notes().isEmpty(), "notes is not installed by default");
            world.send(player, new SetAppInstalledPayload("notes", true));
            world.send(player, new SetAppPermissionPayload("notes", "local_storage", false));
            world.send(player, save);
            assertTrue(phone(world, player).notes().isEmpty(), "local_storage denied");

            world.send(player, new SetAppPermissionPayload("notes", "local_storage", true));
            world.send(player, save);
            PhoneNote note = phone(world, player).notes().get(0);
            // Trace: the note-level "other:font" falls back to minecraft:default and its size 7
            // comes back as 2. Span one (8,20,…,9) becomes (8,10,…,2), cut to the ten-character
            // text. Span three (-5,3,…,"evil:font",…,-1) becomes (0,3,…,"minecraft:default",…,0).
            assertEquals("minecraft:default", note.font());
            assertEquals(2, note.fontSize());
            assertEquals(List.of(
                    new PhoneNoteSpan(8, 10, 1, "minecraft:uniform", true, false, 2),
                    new PhoneNoteSpan(0, 3, 2, "minecraft:default", false, true, 0)), note.spans());

            // Each span (0,1) lies inside the text "x", so the 2049-span save is refused for its
            // span count and not for clipping. The note count stays 1, so the save is refused
            // whole and not trimmed.
            List<PhoneNoteSpan> tooMany = new ArrayList<>();
            for (int i = 0; i < 2049; i++) tooMany.add(new PhoneNoteSpan(0, 1, 0, "minecraft:default", false, false, 1));
            world.send(player, new SaveNotesPayload(UUID.randomUUID(), "x", 0, 0, false, "", false, false, 1, tooMany));
            assertEquals(1, phone(world, player).notes().size(), "more than 2048 spans is refused");
            world.send(player, new SaveNotesPayload(UUID.randomUUID(), "x".repeat(16384), 0, 0, false, "", false,
                    false, 1, tooMany.subList(0, 2048)));
            assertEquals(2, phone(world, player).notes().size(), "16384 characters and 2048 spans still fit");

            world.send(player, new SetAppPermissionPayload("notes", "local_storage", false));
            // Id belongs to the first note. The second note, saved under a random id, survives the
            // allowed delete, leaving one note.
            world.send(player, new DeleteNotePayload(id));
            assertEquals(2, phone(world, player).notes().size(), "delete also needs local_storage");
            world.send(player, new SetAppPermissionPayload("notes", "local_storage", true));
            world.send(player, new DeleteNotePayload(id));
            assertEquals(1, phone(world, player).notes().size());
        }
    }

    @Test
    void alarmsNeedTheAlarmsAppAndStorage() {
        try (ServerWorld world = new ServerWorld(worldDir)) {
            ServerPlayer player = world.join("alarm_setter");
            UUID id = UUID.randomUUID();
            // The last flag is false, so this is a save. The stored PhoneAlarm has the payload's
            // other seven values unchanged.
            SaveAlarmPayload alarm = new SaveAlarmPayload(id, 7, 30, "Wake", true, 2910, "daybreak", false);
            world.send(player, alarm);
            // Before the alarms app is installed the save is dropped.
            assertTrue(phone(world, player).alarms().isEmpty());
            world.send(player, new SetAppInstalledPayload("alarms", true));
            world.send(player, new SetAppPermissionPayload("alarms", "local_storage", false));
            world.send(player, alarm);
            assertTrue(phone(world, player).alarms().isEmpty());
            world.send(player, new SetAppPermissionPayload("alarms", "local_storage", true));
            world.send(player, alarm);
            assertEquals(List.of(new PhoneAlarm(id, 7, 30, "Wake", true, 2910, "daybreak")), phone(world, player).alarms());
            // Same id with the last flag true removes the alarm, even though every other field is
            // zero or empty.
            world.send(player, new SaveAlarmPayload(id, 0, 0, "", false, 0, "", true));
            assertTrue(phone(world, player).alarms().isEmpty());
        }
    }

    @Test
    void calendarNeedsTheAppIgnoresBlankTitlesAndSortsByDay() {
        try (ServerWorld world = new ServerWorld(worldDir)) {
            ServerPlayer player = world.join("calendar_keeper");
            UUID late = UUID.randomUUID();
            // Dropped, because the calendar app is not yet installed.
            world.send(player, new SaveCalendarEventPayload(late, 12, "Harvest", false));
            assertTrue(phone(world, player).calendarEvents().isEmpty());
            world.send(player, new SetAppInstalledPayload("calendar", true));
            // No permission is set after install, yet these saves are kept.
            world.send(player, new SaveCalendarEventPayload(late, 12, "Harvest", false));
            world.send(player, new SaveCalendarEventPayload(UUID.randomUUID(), 3, "Market", false));
            // The blank title "  " is not stored. The result is ordered by the day value, so
            // Market (3) comes before Harvest (12) although Harvest was saved first.
            world.send(player, new SaveCalendarEventPayload(UUID.randomUUID(), 1, "  ", false));
            assertEquals(List.of("Market", "Harvest"),
                    phone(world, player).calendarEvents().stream().map(PhoneCalendarEvent::title).toList());
            world.send(player, new SetAppPermissionPayload("calendar", "local_storage", false));
            // A removal of late with the last flag true is ignored while local_storage is off, and
            // it applies once the permission is back.
            world.send(player, new SaveCalendarEventPayload(late, 0, "", true));
            assertEquals(2, phone(world, player).calendarEvents().size());
            world.send(player, new SetAppPermissionPayload("calendar", "local_storage", true));
            world.send(player, new SaveCalendarEventPayload(late, 0, "", true));
            assertEquals(1, phone(world, player).calendarEvents().size());
        }
    }

    /**
     * Reads the player's current PhoneData from the server's saved data.
     */
    private static PhoneData phone(ServerWorld world, ServerPlayer player) {
        return SmartphoneSavedData.get(world.server).phone(player.m_20148_());
    }
}
