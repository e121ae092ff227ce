/*
 * Plays the phone's items and shell jobs with three client harnesses against one server: two start
 * with set-up phones and one starts without. Methods run in name order, and the zero-padded
 * numbers (job04 before job12) keep that equal to job order, because later jobs depend on earlier
 * ones: carol's chip is registered, then installed in a phone, then used for the setup, and
 * alice's PIN, home layout and settings carry forward. play() sends commands and fails as soon as
 * the client prints a refusal, and dock() moves stacks through the charging dock placed at 3 64 3
 * in job05.
 */
package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The phone's items and its shell (jobs 4-7 and 12-21) through the client programs of Alice
 * and Bob (phones set up) and Carol (no phone yet). The jobs run in their numbers' order; Carol's build on each other.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.MethodName.class)
class PhoneShellJobsTest {
    /**
     * Substrings that a client prints when it refuses a command; play() treats any of them in a
     * command's output as a failure.
     */
    private static final List<String> REFUSALS = List.of("No visible active widget", "A screen is open", "No screen open",
            "Unknown command", "Unknown key", "Not connected");

    private HostHarness server;
    private HostHarness alice;
    private HostHarness bob;
    private HostHarness carol;

    /**
     * The temporary folder is only needed here, to place the world, so it comes in as a parameter
     * and not a field.
     */
    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        server = HostHarness.server(dir.resolve("world"), HostHarness.freePort());
        alice = server.joinWithPhone("Alice");
        bob = server.joinWithPhone("Bob");
        // join and not joinWithPhone, so carol starts without a phone and goes through the chip
        // and setup jobs.
        carol = server.join("Carol");
    }

    @AfterAll
    void stop() throws Exception {
        server.quit();
    }

    @Test
    void job04RegisterASimChip() throws Exception {
        server.run("give Carol jalvoto_smartphones:chip");
        carol.runUntil("inv", "hotbar 0 jalvoto_smartphones:chip");
        // Sent through play so that a refused "use" fails at once instead of timing out on the
        // await.
        play(carol, "use");
        carol.await("actionbar Chip registered to you");
        // Registration writes the owner's id into the chip's NBT, which the inventory dump prints.
        carol.runUntil("inv", "hotbar 0 jalvoto_smartphones:chip x1 {JalvotoOwnerId:");
        assertTrue(carol.run("inv").contains("JalvotoOwnerName:\"Carol\""));
    }

    @Test
    void job05InstallTheChipInAPhone() throws Exception {
        server.run("give Carol jalvoto_smartphones:smartphone");
        carol.runUntil("inv", "hotbar 1 jalvoto_smartphones:smartphone");
        // Swap puts the phone in the off hand, and the chip in hotbar 0 is then used on it.
        play(carol, "hotbar 1", "swap", "hotbar 0", "use");
        carol.await("actionbar Chip installed. This phone now belongs to Carol");
        String inv = carol.runUntil("inv", "offhand jalvoto_smartphones:smartphone x1 {JalvotoOwnerId:");
        // The owner and device ids now sit on the phone, and the chip has left the inventory.
        assertTrue(inv.contains("JalvotoOwnerName:\"Carol\",JalvotoDeviceId:") && !inv.contains(":chip"), inv);

        // Bob takes Alice's phone from her charging dock (an operator may open it) and uses a second chip on it.
        server.run("give Alice jalvoto_smartphones:charging_dock");
        // Operator rights let bob open a dock that belongs to alice.
        server.run("op Bob");
        server.run("give Bob jalvoto_smartphones:chip");
        alice.runUntil("inv", "hotbar 1 jalvoto_smartphones:charging_dock");
        bob.runUntil("inv", "hotbar 1 jalvoto_smartphones:chip");
        alice.closeScreens();
        // The dock goes at 3 64 3, the block that dock() always opens.
        play(alice, "hotbar 1", "place 3 64 3", "hotbar 0");
        dock(alice, "408 374", "480 205"); // her hotbar 0 into the dock
        dock(bob, "480 205", "444 374"); // the dock into his hotbar 2
        bob.runUntil("inv", "hotbar 2 jalvoto_smartphones:smartphone x1 {JalvotoOwnerId:");
        play(bob, "hotbar 2", "swap", "hotbar 1", "use");
        // A phone that already holds a chip refuses a second one and stays in the off hand.
        bob.await("actionbar This phone already has a chip");
        assertTrue(bob.runUntil("inv", "offhand").contains("offhand jalvoto_smartphones:smartphone x1 {JalvotoOwnerId:"));
        // The phone goes back to Alice the same way.
        play(bob, "hotbar 2", "swap", "hotbar 0");
        dock(bob, "444 374", "480 205");
        dock(alice, "480 205", "408 374");
        alice.runUntil("inv", "hotbar 0 jalvoto_smartphones:smartphone");
    }

    @Test
    void job06OpenAndCloseThePhone() throws Exception {
        alice.closeScreens();
        play(alice, "use");
        alice.runUntil("screen", "HomeScreen");
        play(alice, "click Settings", "key escape"); // Esc goes back first, then closes
        alice.runUntil("screen", "HomeScreen");
        play(alice, "key escape");
        // startsWith matters because a dump of any open screen could contain "screen none"
        // elsewhere.
        assertTrue(alice.run("screen").startsWith("screen none"));
        alice.closeScreens();
        play(alice, "use");
        alice.runUntil("screen", "HomeScreen");
        server.run("hurt Alice 1"); // closeOnDamage is on by default
        alice.runUntil("screen", "screen none");
    }

    @Test
    void job07ApplyAndSwapAPhoneCase() throws Exception {
        alice.closeScreens();
        server.run("give Alice jalvoto_smartphones:phone_case_red");
        server.run("give Alice jalvoto_smartphones:phone_case_blue 2");
        alice.runUntil("inv", "hotbar 2 jalvoto_smartphones:phone_case_blue x2");
        // The phone goes to the off hand so that the red case, selected in hotbar 1, is used on
        // it.
        play(alice, "hotbar 0", "swap", "hotbar 1", "use");
        alice.await("actionbar Red Phone Case fitted to your phone");
        play(alice, "hotbar 2", "use");
        alice.await("actionbar Blue Phone Case fitted to your phone");
        // The red case comes back (to the first free slot, the phone's hotbar 0).
        String inv = alice.runUntil("inv", "hotbar 0 jalvoto_smartphones:phone_case_red x1");
        assertTrue(inv.contains("CustomModelData:2}") && inv.contains("hotbar 2 jalvoto_smartphones:phone_case_blue x1"), inv);
        play(alice, "use");
        // Using the blue case again on a phone that already wears it is refused.
        alice.await("actionbar This phone already has that case");
        play(alice, "hotbar 0", "swap"); // the phone back in the main hand, the red case in the off hand
        assertTrue(alice.runUntil("inv", "offhand jalvoto_smartphones:phone_case_red").contains("hotbar 2 jalvoto_smartphones:phone_case_blue x1"));
    }

    @Test
    void job12FirstRunSetupRefusals() throws Exception {
        play(carol, "use");
        carol.runUntil("screen", "\"Get started\"");
        play(carol, "click Get started", "click 2", "key ctrl+a", "key backspace", "click Next");
        carol.runUntil("screen", "\"Display name must be 1 to 24 characters\"");
        // "#ab" has only two characters after the #, one short of the three that the rule needs.
        play(carol, "click 2", "type Carol", "click 3", "key ctrl+a", "type #ab", "click Next");
        carol.runUntil("screen", "\"Username must be # plus 3-16 lowercase letters, digits or _\"");
        // #alice passes the screen's own checks; the server refuses it when the setup ends.
        play(carol, "click 3", "key ctrl+a", "type #alice");
        // Steps through the rest of the setup pages, waiting for each page's title before pressing
        // Next again.
        for (String page : List.of("\"Personalize\"", "\"Security\"", "\"All set!\"")) {
            carol.click("Next");
            carol.runUntil("screen", page);
        }
        carol.click("Finish");
        String refused = carol.runUntil("screen", "\"That username is already taken\"");
        // The server's refusal sends the setup back to the profile page with "#alice" still in
        // field 3, so it can be corrected.
        assertTrue(refused.contains("\"Your profile\"") && refused.contains("3 EditBox \"#alice\""), refused);
    }

    @Test
    void job13UnlockWithPin() throws Exception {
        alice.reopen();
        alice.lockWithPin("1234");
        alice.closeScreens();
        play(alice, "use");
        alice.runUntil("screen", "\"Enter your PIN\"");
        // A wrong PIN must show the error and keep the lock screen open.
        alice.enterPin("9999");
        alice.runUntil("screen", "\"Incorrect PIN\"");
        play(alice, "click 2", "type 1234", "key enter");
        alice.runUntil("screen", "HomeScreen");
        // Turning the lock off here matters because the later jobs reopen alice's phone and expect
        // Home without a PIN.
        alice.click("Settings", "Privacy & security", "Screen lock", "On");
        alice.runUntil("screen", "\"Screen lock turned off\"");
    }

    @Test
    void job14LaunchAnAppAndResumeIt() throws Exception {
        alice.reopen();
        alice.click("Settings", "Behavior");
        alice.runUntil("screen", "\"Reopen last app\"");
        alice.click("5"); // Reopen last app: Off -> On
        alice.runUntil("screen", "5 PhoneButton \"On\"");
        alice.click("Home", "Messages");
        alice.runUntil("screen", "MessagesScreen");
        alice.closeScreens();
        play(alice, "use");
        // With "Reopen last app" on, using the phone resumes Messages instead of showing Home.
        alice.runUntil("screen", "MessagesScreen");
    }

    @Test
    void job15HomePagesAndWidgets() throws Exception {
        alice.reopen();
        play(alice, "drag 540 300 420 300"); // a swipe to the left: the next page
        String second = alice.run("screen");
        // The second page holds no widgets, so finding none shows the swipe changed the page.
        assertFalse(second.contains("HomeWidgetButton"), second);
        play(alice, "scroll 480 300 1"); // back to the first page
        assertTrue(alice.run("screen").contains("HomeWidgetButton \"Weather\""));
        alice.click("Weather");
        String weather = alice.runUntil("screen", "\"Current weather\"");
        assertTrue(weather.contains("WeatherScreen") && weather.contains("\"Clear\""), weather);
    }

    @Test
    void job16EditTheHomeLayout() throws Exception {
        alice.reopen();
        alice.click("Settings", "Display & appearance", "Home screen", "Organize apps");
        alice.runUntil("screen", "\"Edit home screen\"");
        // Contacts to the first free slot, Phone and Messages swap places, the weather widget shrinks.
        alice.click("Contacts", "Free slot", "Phone", "Messages", "Shrink", "OK");
        alice.runUntil("screen", "HomeWidgetButton");
        String home = alice.reopen(); // as the server keeps it
        // Exact positions and sizes show the moves and the shrunk widget were stored by the server
        // and not only drawn by the client.
        for (String widget : List.of("HomeAppButton \"Contacts\" 394,203", "HomeAppButton \"Phone\" 440,384",
                "HomeAppButton \"Messages\" 486,384", "HomeWidgetButton \"Weather\" 374,116 102x68")) {
            assertTrue(home.contains(widget), widget + " in\n" + home);
        }
    }

    @Test
    void job17HomeWidgetAndLookSettings() throws Exception {
        alice.reopen();
        alice.click("Settings", "Display & appearance", "Home screen", "Home widgets");
        alice.runUntil("screen", "\"Weather & time\"");
        // Each page saves the whole settings record from what the client last heard: a player's pace (set) between.
        alice.set("4", "6"); // the messages and profile widgets on
        alice.runUntil("screen", "6 PhoneButton \"On\"");
        alice.set("‹", "Home appearance", "4", "Comfortable", "Wallpaper: Mint", "Sky", "‹");
        alice.runUntil("screen", "\"Wallpaper: Sky\"");
        String home = alice.reopen();
        for (String shown : List.of("HomeWidgetButton \"Messages\"", "HomeWidgetButton \"Profile\"", "\"#alice\"",
                "HomeAppButton \"Settings\" 532,382 40x36", "\n  \"Settings\" ")) { // compact, labels drawn
            assertTrue(home.contains(shown), shown + " in\n" + home);
        }
    }

    @Test
    void job18AppDrawerAndFolders() throws Exception {
        alice.reopen();
        play(alice, "drag 480 400 480 330"); // a swipe up from the dock
        alice.runUntil("screen", "AppDrawerScreen");
        play(alice, "click +", "click 3", "type Talk", "click Contacts", "click Messages", "click Create");
        String created = alice.runUntil("screen", "AppDrawerEntryButton \"Talk\""); // the drawer rebuilds on the snapshot
        assertFalse(created.contains("AppDrawerEntryButton \"Contacts\""), created);
        // Both connected clients restart with the server, which checks that the folder persists.
        server.restart(alice, bob);
        alice.reopen();
        play(alice, "drag 480 400 480 330");
        String drawer = alice.runUntil("screen", "AppDrawerEntryButton \"Talk\"");
        assertFalse(drawer.contains("AppDrawerEntryButton \"Contacts\""), drawer);
        alice.click("Talk");
        String folder = alice.runUntil("screen", "\"Delete folder\"");
        assertTrue(folder.contains("AppFolderScreen \"Talk\"") && folder.contains("Button \"Contacts\"")
                && folder.contains("Button \"Messages\"") && !folder.contains("Button \"Phone\""), folder);
        alice.click("Delete folder");
        String deleted = alice.runUntil("screen", "AppDrawerEntryButton \"Contacts\"");
        assertFalse(deleted.contains("AppDrawerEntryButton \"Talk\""), deleted);
    }

    @Test
    void job19QuickControlsAndTheBatteryScreen() throws Exception {
        alice.reopen();
        play(alice, "clickat 460 92", "click Sound", "click Theme", "click Battery saver"); // the status bar, then tiles
        alice.runUntil("screen", "\"Silent\"", "\"Dark\""); // both drawn: a frame may fall between the clicks
        play(alice, "clickat 590 92"); // the status bar's right end
        String battery = alice.runUntil("screen", "\"Battery saver on\"");
        assertTrue(battery.contains("BatteryScreen") && battery.matches("(?s).*\"\\d{1,3}%\".*"), battery);
        // Battery saver is stored as NBT on the phone item itself, as the inventory dump shows.
        alice.runUntil("inv", "JalvotoBatterySaver:1b");
        alice.reopen(); // the tiles as the server keeps them; sound cycles on to do-not-disturb and back
        play(alice, "clickat 460 92", "click Sound");
        // Reopening shows the tiles as the server keeps them, so "Dark" must still be on while
        // Sound moves on to do-not-disturb.
        assertTrue(alice.runUntil("screen", "\"Do not disturb\"").contains("\"Dark\""));
        alice.click("Sound");
        alice.runUntil("screen", "\"Standard\"");
    }

    @Test
    void job20NotificationCentre() throws Exception {
        bob.reopen();
        alice.reopen();
        // Bob must be a friend of alice before he can message her.
        bob.befriend(alice);
        bob.reopen();
        bob.chat("Alice");
        bob.send("Hi Alice");
        bob.runUntil("screen", "\"Hi Alice\"");
        // alice's screen was opened before the message was sent, so the pop-up shows over an open
        // screen.
        alice.runUntil("screen", "\"New message from Bob\""); // the pop-up over her open screen
        alice.notifications();
        String centre = alice.runUntil("screen", "\"Hi Alice\"");
        assertTrue(centre.contains("NotificationHistoryRowButton \"Bob\""), centre);
        alice.click("Clear all");
        alice.runUntil("screen", "\"No notifications\"");
    }

    @Test
    void job21AboutPhoneAndReleaseNotes() throws Exception {
        alice.reopen();
        alice.click("Settings", "About phone");
        String about = alice.runUntil("screen", "\"Device information\"");
        // The device information must show the owner and a four-digit tag after #.
        assertTrue(about.contains("\"Owner\"") && about.contains("\"Alice\"") && about.matches("(?s).*\"#\\d{4}\".*"), about);
        alice.click("Release notes");
        String notes = alice.runUntil("screen", "\"Compatibility\"");
        assertTrue(notes.contains("ReleaseNotesScreen") && notes.contains("\"v0.44.59-forge-1.20.1\""), notes);
    }

    /** Runs the commands in turn; a click on a missing widget or a refused command fails the test. */
    private static void play(HostHarness client, String... commands) {
        for (String command : commands) {
            String printed = client.run(command);
            // On a refusal the failure message carries the command, its output and a fresh screen
            // dump, which makes a failed step easy to trace.
            if (REFUSALS.stream().anyMatch(printed::contains)) fail(command + ": " + printed + "\n" + client.run("screen"));
        }
    }

    /** Opens the dock at 3 64 3, moves a stack with two slot clicks (GUI points) and closes it. */
    private static void dock(HostHarness client, String from, String to) throws InterruptedException {
        // Screens are closed first because "useblock" with a screen open would print "A screen is
        // open" and fail in play.
        client.closeScreens();
        play(client, "useblock 3 64 3");
        client.runUntil("screen", "ChargingDockScreen");
        // The two slot clicks pick up a stack and set it down, and Esc then closes the dock
        // screen.
        play(client, "clickat " + from, "clickat " + to, "key escape");
    }
}
