/*
 * Plays the manual, notes, camera, gallery, alarm and calendar jobs by sending text commands to
 * one server harness and one client harness with a phone, then matching the printed screen,
 * inventory and text dumps. Both harnesses start once for the whole class and share one world
 * under a static temporary folder, so the phone state, files and installed apps carry over from
 * test to test. The tests have no set order, so each one reopens the phone and installs the apps
 * it needs first. The photos() helper reads the client's screenshot folder on disk to count and
 * inspect saved photos.
 */
package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8 and 53-57 (manual, notes, camera, gallery, alarms, calendar) played through the client program. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PersonalAppsJobsTest {
    @TempDir
    static Path dir;
    private HostHarness server;
    private HostHarness alice;

    /**
     * PER_CLASS lets this non-static method run once before all tests and fill the instance fields
     * that every test shares.
     */
    @BeforeAll
    void start() throws Exception {
        server = HostHarness.server(dir.resolve("world"), HostHarness.freePort());
        alice = server.joinWithPhone("Alice");
    }

    @AfterAll
    void stop() throws Exception {
        // Only the server harness is told to quit; the client field is never shut down separately
        // here.
        server.quit();
    }

    @Test
    void readTheDeviceManual() throws Exception {
        server.run("give Alice jalvoto_smartphones:device_manual");
        // The give is asynchronous, so the test waits until the manual shows in hotbar slot 1,
        // which the later "hotbar 1" and "use" rely on.
        alice.runUntil("inv", "hotbar 1 jalvoto_smartphones:device_manual");
        alice.reopen();
        alice.run("key f1"); // F1 in a phone screen opens the page about that screen
        // The page text proves which manual page opened, and the screen class proves it is the
        // manual and not a phone screen.
        assertTrue(alice.runUntil("screen", "Swipe up from the dock").contains("DeviceManualScreen"));
        alice.run("clickat 650 385"); // Close returns to the phone
        alice.runUntil("screen", "HomeScreen");
        alice.closeScreens();
        alice.run("hotbar 1");
        alice.run("use");
        alice.runUntil("screen", "\"Sections\"");
        alice.click("1");
        alice.run("type saver");
        alice.runUntil("screen", "\"Search results\"");
        alice.run("clickat 560 192"); // the only result
        assertTrue(alice.runUntil("screen", "Your phone uses battery").contains("\"Battery\""));
        alice.run("clickat 660 156"); // favourite star
        // The favourite is checked in the client's config file at once, before the rejoin below
        // shows that the list survives a reconnect.
        assertTrue(Files.readString(dir.resolve("alice/config/jalvoto_smartphones_manual.properties"))
                .contains("favorites=manual.jalvoto_smartphones.page.battery"));
        alice.closeScreens();

        server.run("give Alice jalvoto_smartphones:charging_dock");
        // hotbarOf reads the dock's slot from the inventory dump instead of assuming one, since
        // the free slot depends on what is already held.
        alice.run("hotbar " + hotbarOf("charging_dock"));
        alice.run("place 2 64 2");
        alice.run("useblock 2 64 2");
        // Captures the GUI point of the manual's stack in the dock screen; for a printed
        // "device_manual x1 412,230" the groups are 412 and 230, which the scroll below moves to.
        Matcher slot = Pattern.compile("device_manual x1 (\\d+),(\\d+)").matcher(alice.runUntil("screen", "ChargingDockScreen"));
        assertTrue(slot.find());
        alice.run("scroll " + slot.group(1) + " " + slot.group(2) + " 0"); // hover the manual
        alice.runUntil("screen", "Press G to open this in the Device Manual");
        alice.run("key g");
        assertTrue(alice.runUntil("screen", "A book, redstone and an iron").contains("DeviceManualScreen"));
        alice.closeScreens();

        // Rejoining before opening the manual checks that the saved favourite still appears as
        // "Favorites (1)".
        alice.rejoin();
        alice.run("hotbar 1");
        alice.run("use");
        alice.runUntil("screen", "\"Favorites (1)\"");
        alice.run("clickat 350 322");
        assertTrue(alice.runUntil("screen", "\"Favorite pages\"").contains("\"Battery\""));
        alice.closeScreens();
    }

    @Test
    void writeAndDeleteNotes() throws Exception {
        alice.reopen();
        alice.install("Notes", true);
        alice.click("Notes", "+", "B", "11"); // bold and the third text colour for the text typed next
        alice.click("3");
        alice.run("type Buy milk");
        alice.click("Save");
        alice.runUntil("screen", "\"Saved\"");
        alice.click("‹", "+", "3");
        alice.run("type Old list");
        alice.click("Save");
        alice.runUntil("screen", "\"Saved\"");
        alice.click("‹", "Old list", "Delete", "Confirm");
        // After the confirmed delete, the notes list must no longer draw a post-it for the deleted
        // note.
        assertFalse(alice.runUntil("screen", "NotesScreen").contains("PostItButton \"Old list\""));

        // Restarting the server with the client attached checks that the saved note, its bold flag
        // and its colour persist and that the deleted note stays gone.
        server.restart(alice);
        alice.reopen();
        alice.click("Notes");
        assertFalse(alice.runUntil("screen", "PostItButton \"Buy milk\"").contains("Old list"));
        alice.click("Buy milk");
        assertTrue(alice.runUntil("screen", "NoteEditorScreen").contains("PhoneButton \"B•\""));
        String texts = alice.runUntil("texts", "\"Buy milk\"");
        // The text dump prints each string with its position and colour, so this regex proves the
        // saved note text kept the colour chosen before typing.
        assertTrue(texts.matches("(?s).*\"Buy milk\" \\d+,\\d+ #FFD94848.*"), texts);
    }

    @Test
    void takeAPhoto() throws Exception {
        alice.reopen();
        // With Gallery passed false, the shot has nowhere to open, so the camera ends with the
        // prompt to install Gallery.
        alice.install("Gallery", false);
        alice.install("Camera", true);
        // Photos accumulate across tests in the same folder, so the count is taken before shooting
        // and compared after it.
        int before = photos().size();
        shoot();
        alice.runUntil("screen", "Photo saved. Install Gallery to view it.");
        List<Path> photos = photos();
        assertEquals(before + 1, photos.size());
        // photos() sorts by path, and the timestamp-like names make the last entry the newest
        // photo.
        Path photo = photos.get(photos.size() - 1);
        assertTrue(photo.getFileName().toString().matches("photo_[\\d._-]+\\.png"), photo.toString());
        // Bytes 1 to 3 of every PNG file read "PNG", so this checks the saved file really is PNG
        // data and not just its name.
        assertEquals("PNG", new String(Files.readAllBytes(photo), 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    void galleryAndAlbums() throws Exception {
        alice.reopen();
        alice.install("Gallery", true);
        alice.install("Camera", true);
        shoot();
        alice.runUntil("screen", "GalleryScreen"); // with the gallery installed the new photo opens there
        // Counted after the shot, so the delete at the end must bring the count one below this.
        int before = photos().size();
        alice.click("Open photo", "Favorite"); // the newest first
        assertTrue(alice.runUntil("screen", "PhotoViewScreen").contains("\"Unfavorite\""));
        alice.click("Albums", "New album", "3");
        alice.run("type Trip");
        alice.click("Create album");
        alice.runUntil("screen", "PhoneButton \"✓ Trip\"");
        alice.click("‹", "‹", "Favorites");
        assertTrue(alice.runUntil("screen", "\"Favorites\" inactive").contains("PhotoThumbnailButton"));
        // Deleting from inside the album removes the file on disk, which leaves the album empty
        // and the folder one photo short.
        alice.click("Albums", "Trip (1)", "Open photo", "Delete photo", "Confirm delete");
        alice.runUntil("screen", "This album is empty");
        assertEquals(before - 1, photos().size());
    }

    @Test
    void alarmRingsSnoozesAndStops() throws Exception {
        alice.reopen();
        alice.install("Alarms", true);
        server.run("time set 1000"); // 07:00
        alice.click("Alarms");
        alice.click("4"); // the time; the label stays empty
        alice.run("type 12:00");
        alice.click("Add alarm");
        alice.runUntil("screen", "\"12:00\"", "\"Alarm saved\""); // an older frame has 12:00 in the field
        server.run("time set 6000"); // 12:00: alarms follow the world clock
        assertTrue(alice.runUntil("screen", "Tone: Morning Pulse").contains("AlarmRingingScreen"));
        alice.await("sound minecraft:block.note_block.bell");
        alice.click("Snooze", "Alarms");
        // Five real minutes are six phone hours.
        String snoozed = alice.runUntil("screen", "\"18:");
        // Snoozing at 12:00 adds six phone hours, giving 18:00; the pattern accepts 18:00 to 18:29
        // so that ticks passing during the test do not fail it.
        assertTrue(snoozed.matches("(?s).*\"18:[0-2]\\d\".*"), snoozed);
        // 19:00 is past the snoozed 18:xx time, so the same alarm rings a second time.
        server.run("time set 13000"); // 19:00
        alice.runUntil("screen", "AlarmRingingScreen");
        alice.click("Stop", "Alarms");
        // Stop ends the alarm for good, so its row shows the "Off" toggle.
        assertTrue(alice.runUntil("screen", "\"Done\"").contains("PhoneButton \"Off\""));
    }

    @Test
    void calendarEvents() throws Exception {
        alice.reopen();
        alice.install("Calendar", true);
        alice.click("Calendar", "Add event"); // no title
        // An event with no title is refused with the hint, and the list stays empty.
        assertTrue(alice.runUntil("screen", "Enter a day of 1 or more and an event name").contains("No events yet"));
        alice.run("wait 10"); // a snapshot arriving later rebuilds the screen, and a rebuilt box has no focus
        alice.click("3");
        alice.run("key ctrl+a");
        alice.run("type 3");
        alice.click("4");
        alice.run("type Harvest fair");
        alice.click("Add event");
        alice.runUntil("screen", "\"Harvest fair\"", "\"Day 3\""); // an older frame has the title in the field
        alice.click("5"); // the title (a delete button came first); the day stays in its field for a second event
        alice.run("type Fence it");
        alice.click("Add event");
        String fence = alice.runUntil("screen", "\"Fence it\" 380,"); // its row, not the field
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
        // number of "Day 3" labels; for example, "Day 3 … Day 3 …" gives 3 pieces and so 2 events.
        assertEquals(2, fence.split("\"Day 3\"", -1).length - 1, fence);
        alice.click("6"); // the title, after two delete buttons
        alice.run("type Sow seeds");
        alice.click("×"); // the snapshot after the delete rebuilds the screen; the typed title stays
        long end = System.currentTimeMillis() + 10_000;
        while (alice.run("screen").contains("\"Harvest fair\"") && System.currentTimeMillis() < end) Thread.sleep(50);
        String kept = alice.run("screen");
        // The refreshed screen must drop the deleted event while keeping the title that was typed
        // before the delete.
        assertTrue(!kept.contains("\"Harvest fair\"") && kept.contains("TypingEditBox \"Sow seeds\""), kept);
    }

    /** Opens the camera from Home and takes a photo with a left click in the viewfinder. */
    private void shoot() throws InterruptedException {
        alice.click("Camera");
        // The camera closes every screen, so "screen none" means the viewfinder is live and the
        // click below shoots.
        alice.runUntil("screen", "screen none");
        alice.run("clickat 480 200");
    }

    private List<Path> photos() throws Exception {
        // Photos are filed per player, under a folder named by the client's id.
        Path folder = dir.resolve("alice/screenshots/jalvoto_smartphones").resolve(alice.id().toString());
        // Before the first photo the folder may not exist, and an empty list then gives a count of
        // zero.
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(p -> p.toString().endsWith(".png")).sorted().toList();
        }
    }

    private int hotbarOf(String item) throws InterruptedException {
        // Only single-digit hotbar slots match; the item name goes into the pattern as it is, and
        // the inventory dump is awaited until it names the item.
        Matcher slot = Pattern.compile("hotbar (\\d) jalvoto_smartphones:" + item).matcher(alice.runUntil("inv", item));
        assertTrue(slot.find(), item);
        return Integer.parseInt(slot.group(1));
    }
}
