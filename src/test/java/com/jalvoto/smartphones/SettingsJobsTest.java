/*
 * Plays the settings jobs end to end against one server and two phone clients that are created
 * once for the class. JUnit runs the methods in name order, job22 to job29, and later jobs rely on
 * what earlier ones leave behind, such as Bob being Alice's contact. Each job drives the client
 * with open, set and click and then waits for text with runUntil, because screens are drawn a tick
 * or more after the action. Most jobs put their settings back at the end so the next job starts
 * from the defaults.
 */
package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 22-29 (NephStore, permissions and settings) played by Alice and Bob, who are contacts, through the client program. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.MethodName.class)
class SettingsJobsTest {
    HostHarness server;
    HostHarness alice;
    HostHarness bob;

    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        server = HostHarness.server(dir.resolve("world"), HostHarness.freePort());
        alice = server.joinWithPhone("Alice");
        bob = server.joinWithPhone("Bob");
        // Makes Alice and Bob contacts, which say needs in several jobs.
        bob.befriend(alice);
    }

    @AfterAll
    void stop() throws Exception {
        server.quit();
    }

    @Test
    void job22InstallAndUninstallAnApp() throws Exception {
        // Installing must add a home button to the returned screen text, and uninstalling must
        // remove it.
        assertTrue(alice.install("Notes", true).contains("HomeAppButton \"Notes\""));
        assertFalse(alice.install("Notes", false).contains("HomeAppButton \"Notes\""));
    }

    @Test
    void job23GrantOrDenyAppPermissions() throws Exception {
        alice.open("Settings", "Apps", "Permissions", "Messages");
        alice.set("3"); // Network access
        alice.runUntil("screen", "3 PhoneButton \"Off\"");
        // Going back shows the permissions summary, which now counts one denied permission out of
        // three.
        alice.click("‹");
        alice.runUntil("screen", "\"2 of 3 allowed\"");
        // With network access denied, sending to Bob is refused with this text. After the grant
        // below, an empty input box shows the message was sent.
        say(alice, "Bob", "denied", "Messages needs the network permission");
        alice.open("Settings", "Apps", "Permissions", "Messages");
        alice.set("3");
        alice.runUntil("screen", "3 PhoneButton \"On\"");
        say(alice, "Bob", "granted", "TypingEditBox \"\"");
    }

    @Test
    void job24ThemeAndAccessibility() throws Exception {
        alice.open("Settings", "Display & appearance", "Interface & accessibility");
        alice.set("Normal");
        // Pressing the size button cycles Normal to Large.
        alice.runUntil("screen", "3 PhoneButton \"Large\"");
        alice.set("Reset");
        // The first Reset press only asks for confirmation, so the size must still be Large.
        assertTrue(alice.run("screen").contains("3 PhoneButton \"Large\""), "one press only asks");
        alice.set("Confirm reset"); // restores every setting the page holds, theme included
        alice.runUntil("screen", "3 PhoneButton \"Normal\"");
        alice.click("‹", "Theme");
        // The Light button switches the Ender theme to its dark mode.
        alice.set("Ender", "Light");
        alice.click("‹");
        // The Theme row may sit anywhere, but its text must use this colour.
        Pattern darkRow = Pattern.compile("\"Theme\" \\d+,\\d+ #FFF0F3F1"); // light text on the dark theme
        // The dark theme is checked three times: right after the change, after reopening the
        // phone, and after a server restart.
        assertTrue(darkRow.matcher(alice.runUntil("texts", "Ender  ·  Dark")).find());
        alice.closeScreens();
        alice.open("Settings", "Display & appearance");
        assertTrue(darkRow.matcher(alice.runUntil("texts", "Ender  ·  Dark")).find());
        // Both clients rejoin, so Bob is still online for later jobs.
        server.restart(alice, bob);
        alice.open("Settings", "Display & appearance");
        assertTrue(darkRow.matcher(alice.runUntil("texts", "Ender  ·  Dark")).find());
    }

    @Test
    void job25BehaviourPreferences() throws Exception {
        // A known hour lets the 12-hour clock be matched as 3:mm.
        server.run("time set 9000"); // 15:00
        alice.open("Settings", "Behavior");
        alice.set("3", "Go back", "5"); // 24-hour time off, Esc closes, reopen last app on
        // runUntil is given two texts and returns the screen it waited on. The "3: clock appears
        // only after the 24-hour setting has taken effect.
        String page = alice.runUntil("screen", "\n  \"Close phone\"", "\"3:"); // drawn; the clock once saved
        // The clock must read 3:mm at position 368,90, and reopen-last-app must be On.
        assertTrue(page.contains("5 PhoneButton \"On\"") && page.matches("(?s).*\"3:\\d\\d\" 368,90.*"), page);
        alice.click("Home", "Contacts");
        // With Esc set to close, escape from Contacts leaves no screen open instead of going back.
        alice.run("key escape");
        assertTrue(alice.run("screen").startsWith("screen none"));
        // Using the phone reopens the last app, Contacts, because that setting is on.
        alice.run("use");
        alice.runUntil("screen", "ContactsScreen");
        alice.open("Settings", "Behavior");
        // Resets Behavior so that Esc goes back again for the later jobs.
        alice.set("Reset", "Confirm reset");
        alice.runUntil("screen", "\"Go back\"");
    }

    @Test
    void job26SoundsAndRingtones() throws Exception {
        alice.open("Settings", "Sound & notifications", "Message ringtone");
        // The click's output lists the sounds played, so the preview must name the chosen
        // ringtone.
        assertTrue(alice.run("click Xylo").contains("sound jalvoto_smartphones:xylo")); // the preview
        alice.run("wait 10"); // the saved choice comes back before the next page reads it
        alice.click("‹", "Call ringtone");
        assertTrue(alice.run("click Starlight").contains("sound jalvoto_smartphones:starlight"));
        alice.run("wait 10");
        alice.click("‹");
        alice.set("7"); // key sounds off
        // With key sounds off, clicking a row plays no key_click.
        assertFalse(alice.run("click Message ringtone").contains("key_click"));
        alice.closeScreens();
        alice.open("Settings", "Sound & notifications");
        // After reopening, both ringtone choices and the key-sound setting must have been kept.
        // Key sounds are then turned back on.
        String sounds = alice.runUntil("screen", "\"Xylo\"");
        assertTrue(sounds.contains("\"Starlight\"") && sounds.contains("7 PhoneButton \"Off\""), sounds);
        alice.set("7");
        assertTrue(alice.run("click Message ringtone").contains("key_click"));
    }

    @Test
    void job27NotificationModesAndSources() throws Exception {
        alice.notifications();
        // Clearing first means the later check for no history rows sees only this job's
        // notifications.
        alice.run("click Clear all"); // there when earlier jobs left notifications
        alice.open("Settings", "Sound & notifications", "Notifications");
        alice.set("Do not disturb");
        alice.click("Choose sources", "Messages");
        alice.runUntil("screen", "NotificationPreferenceScreen");
        // Turns off sound for the Messages source only.
        alice.set("4"); // Play sound
        alice.runUntil("screen", "4 PhoneButton \"Off\"");
        alice.click("‹");
        alice.runUntil("screen", "\"Banner only\"");
        // Under Do not disturb the message is still delivered, shown by the empty input box, but
        // no notification row appears.
        say(bob, "Alice", "quiet", "TypingEditBox \"\"");
        assertFalse(alice.notifications().contains("NotificationHistoryRowButton"));
        alice.open("Settings", "Sound & notifications", "Notifications");
        // Back on Standard, the next message shows a banner and appears in the history.
        alice.set("Standard");
        alice.click("Home");
        say(bob, "Alice", "loud", "TypingEditBox \"\"");
        alice.runUntil("screen", "\"New message from Bob\"");
        alice.notifications();
        alice.runUntil("screen", "\"loud\"");
    }

    @Test
    void job28ScreenLock() throws Exception {
        alice.open("Settings", "Privacy & security", "Screen lock");
        alice.set("3");
        // Enabling the lock with no PIN saved is refused, and the toggle stays Off.
        assertTrue(alice.runUntil("screen", "The PIN must be exactly 4 digits").contains("3 PhoneButton \"Off\""));
        alice.click("4");
        alice.run("type 12a3");
        // After this click the box must show 123 and the length error.
        alice.click("Save PIN"); // "123": letters are filtered out
        assertTrue(alice.runUntil("screen", "EditBox \"123\"").contains("The PIN must be exactly 4 digits"));
        alice.click("4");
        // Appends 4 to the kept 123, which gives the valid 1234.
        alice.run("type 4");
        alice.set("Save PIN");
        alice.runUntil("screen", "\"PIN saved\"");
        alice.set("3");
        alice.runUntil("screen", "3 PhoneButton \"On\"");
        alice.closeScreens();
        // With the lock on, opening the phone shows the lock screen first.
        alice.run("use");
        alice.runUntil("screen", "PhoneLockScreen");
        alice.run("type 1111");
        alice.click("Unlock");
        alice.runUntil("screen", "\"Incorrect PIN\"");
        // Unlocks with the right PIN, and the lock is then turned off so the phone opens straight
        // away again.
        alice.enterPin("1234");
        alice.open("Settings", "Privacy & security", "Screen lock");
        alice.set("3");
        alice.runUntil("screen", "3 PhoneButton \"Off\"");
    }

    @Test
    void job29CommunicationPrivacyAndBlockedList() throws Exception {
        alice.open("Settings", "Privacy & security", "Privacy & safety");
        alice.set("Everyone", "5", "5"); // requests and messages: nobody
        alice.runUntil("screen", "5 PhoneButton \"Nobody\"");
        HostHarness carol = server.joinWithPhone("Carol");
        // Carol is not Alice's contact, so her request is refused under the Nobody setting.
        carol.requestContact(alice, "This player can't receive your request");
        carol.quit();
        // Bob is a contact but still cannot message Alice while messages are set to Nobody.
        say(bob, "Alice", "hello", "This player isn't accepting your messages");
        alice.set("Nobody", "Nobody"); // back to everyone and all contacts
        alice.runUntil("screen", "5 PhoneButton \"All contacts\"");
        alice.open("Contacts", "Bob", "Block contact", "Confirm block");
        alice.runUntil("screen", "\"Unblock\"");
        // Blocking overrides the restored message setting, so Bob gets the blocked reply.
        say(bob, "Alice", "hello", "You can't message this contact");
        alice.open("Settings", "Privacy & security", "Blocked contacts", "Bob");
        // Clicking Bob in the blocked list unblocks him, which leaves the list empty.
        alice.runUntil("screen", "You haven't blocked anyone");
        // The empty input box shows Bob's message goes through again.
        say(bob, "Alice", "hello", "TypingEditBox \"\"");
    }

    /** Sends text from the client's player to the named contact and waits for the answer on the conversation screen. */
    static void say(HostHarness from, String to, String text, String answer) throws InterruptedException {
        from.chat(to);
        from.run("type " + text);
        from.click("➤");
        // The answer is either an error line or the cleared input box that shows the send
        // succeeded.
        from.runUntil("screen", answer);
    }
}
