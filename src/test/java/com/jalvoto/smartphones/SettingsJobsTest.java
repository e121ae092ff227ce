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
    @TempDir
    static Path dir;
    int port;
    HostHarness server;
    HostHarness alice;
    HostHarness bob;

    @BeforeAll
    void start() throws Exception {
        port = HostHarness.freePort();
        server = HostHarness.server(dir.resolve("world"), port);
        alice = HostHarness.client("Alice", port, dir.resolve("alice"));
        bob = HostHarness.client("Bob", port, dir.resolve("bob"));
        alice.setUpPhone(server);
        bob.setUpPhone(server);
        tap(bob, "Contacts", "Add contact", "3");
        bob.run("type #alice");
        tap(bob, "Search");
        bob.runUntil("screen", "Send a contact request to Alice");
        tap(bob, "Send a contact request to Alice");
        bob.runUntil("screen", "Contact request sent");
        tap(alice, "Contacts", "Requests");
        alice.runUntil("screen", "\"Accept\"");
        tap(alice, "Accept");
        tap(alice, "Contacts");
        alice.runUntil("screen", "AgendaContactRowButton \"Bob\"");
    }

    @AfterAll
    void stop() throws Exception {
        for (HostHarness client : new HostHarness[] {alice, bob}) {
            client.run("quit");
            client.close();
        }
        server.run("stop");
        server.close();
    }

    @Test
    void job22InstallAndUninstallAnApp() throws Exception {
        home(alice);
        tap(alice, "Settings", "Apps", "Neph Store", "Optional", "Notes", "Install");
        alice.runUntil("screen", "\"Uninstall\""); // after the progress bar, once the server installed it
        tap(alice, "Home");
        assertTrue(alice.runUntil("screen", "HomeScreen").contains("HomeAppButton \"Notes\""));
        tap(alice, "Settings", "Apps", "Neph Store", "Optional", "Notes", "Uninstall");
        alice.runUntil("screen", "\"Install\"");
        tap(alice, "Home");
        assertFalse(alice.runUntil("screen", "HomeScreen").contains("HomeAppButton \"Notes\""));
    }

    @Test
    void job23GrantOrDenyAppPermissions() throws Exception {
        home(alice);
        tap(alice, "Settings", "Apps", "Permissions", "Messages");
        set(alice, "3"); // Network access
        alice.runUntil("screen", "3 PhoneButton \"Off\"");
        tap(alice, "‹");
        alice.runUntil("screen", "\"2 of 3 allowed\"");
        say(alice, "Bob", "denied", "Messages needs the network permission");
        home(alice);
        tap(alice, "Settings", "Apps", "Permissions", "Messages");
        set(alice, "3");
        alice.runUntil("screen", "3 PhoneButton \"On\"");
        say(alice, "Bob", "granted", "TypingEditBox \"\"");
    }

    @Test
    void job24ThemeAndAccessibility() throws Exception {
        home(alice);
        tap(alice, "Settings", "Display & appearance", "Interface & accessibility");
        set(alice, "Normal");
        alice.runUntil("screen", "3 PhoneButton \"Large\"");
        set(alice, "Reset");
        assertTrue(alice.run("screen").contains("3 PhoneButton \"Large\""), "one press only asks");
        set(alice, "Confirm reset"); // restores every setting the page holds, theme included
        alice.runUntil("screen", "3 PhoneButton \"Normal\"");
        tap(alice, "‹", "Theme");
        set(alice, "Ender", "Light");
        tap(alice, "‹");
        Pattern darkRow = Pattern.compile("\"Theme\" \\d+,\\d+ #FFF0F3F1"); // light text on the dark theme
        assertTrue(darkRow.matcher(alice.runUntil("texts", "Ender  ·  Dark")).find());
        close(alice);
        home(alice);
        tap(alice, "Settings", "Display & appearance");
        assertTrue(darkRow.matcher(alice.runUntil("texts", "Ender  ·  Dark")).find());
        restart();
        home(alice);
        tap(alice, "Settings", "Display & appearance");
        assertTrue(darkRow.matcher(alice.runUntil("texts", "Ender  ·  Dark")).find());
    }

    @Test
    void job25BehaviourPreferences() throws Exception {
        server.run("time set 9000"); // 15:00
        home(alice);
        tap(alice, "Settings", "Behavior");
        set(alice, "3", "Go back", "5"); // 24-hour time off, Esc closes, reopen last app on
        String page = alice.runUntil("screen", "\n  \"Close phone\""); // drawn
        assertTrue(page.contains("5 PhoneButton \"On\"") && page.matches("(?s).*\"3:\\d\\d\" 368,90.*"), page);
        tap(alice, "Home", "Contacts");
        alice.run("key escape");
        assertTrue(alice.run("screen").startsWith("screen none"));
        alice.run("use");
        alice.runUntil("screen", "ContactsScreen");
        home(alice);
        tap(alice, "Settings", "Behavior");
        set(alice, "Reset", "Confirm reset");
        alice.runUntil("screen", "\"Go back\"");
    }

    @Test
    void job26SoundsAndRingtones() throws Exception {
        home(alice);
        tap(alice, "Settings", "Sound & notifications", "Message ringtone");
        assertTrue(alice.run("click Xylo").contains("sound jalvoto_smartphones:xylo")); // the preview
        alice.run("wait 10"); // the saved choice comes back before the next page reads it
        tap(alice, "‹", "Call ringtone");
        assertTrue(alice.run("click Starlight").contains("sound jalvoto_smartphones:starlight"));
        alice.run("wait 10");
        tap(alice, "‹");
        set(alice, "7"); // key sounds off
        assertFalse(alice.run("click Message ringtone").contains("key_click"));
        close(alice);
        home(alice);
        tap(alice, "Settings", "Sound & notifications");
        String sounds = alice.runUntil("screen", "\"Xylo\"");
        assertTrue(sounds.contains("\"Starlight\"") && sounds.contains("7 PhoneButton \"Off\""), sounds);
        set(alice, "7");
        assertTrue(alice.run("click Message ringtone").contains("key_click"));
    }

    @Test
    void job27NotificationModesAndSources() throws Exception {
        home(alice);
        alice.run("clickat 400 92"); // the status bar
        tap(alice, "Notification center");
        alice.run("click Clear all"); // there when earlier jobs left notifications
        home(alice);
        tap(alice, "Settings", "Sound & notifications", "Notifications");
        set(alice, "Do not disturb");
        tap(alice, "Choose sources", "Messages");
        alice.runUntil("screen", "NotificationPreferenceScreen");
        set(alice, "4"); // Play sound
        alice.runUntil("screen", "4 PhoneButton \"Off\"");
        tap(alice, "‹");
        alice.runUntil("screen", "\"Banner only\"");
        say(bob, "Alice", "quiet", "TypingEditBox \"\"");
        home(alice);
        alice.run("clickat 400 92");
        tap(alice, "Notification center");
        assertFalse(alice.runUntil("screen", "NotificationCenterScreen").contains("NotificationHistoryRowButton"));
        home(alice);
        tap(alice, "Settings", "Sound & notifications", "Notifications");
        set(alice, "Standard");
        tap(alice, "Home");
        say(bob, "Alice", "loud", "TypingEditBox \"\"");
        alice.runUntil("screen", "\"New message from Bob\"");
        alice.run("clickat 400 92");
        tap(alice, "Notification center");
        alice.runUntil("screen", "\"loud\"");
    }

    @Test
    void job28ScreenLock() throws Exception {
        home(alice);
        tap(alice, "Settings", "Privacy & security", "Screen lock");
        set(alice, "3");
        assertTrue(alice.runUntil("screen", "The PIN must be exactly 4 digits").contains("3 PhoneButton \"Off\""));
        tap(alice, "4");
        alice.run("type 12a3");
        tap(alice, "Save PIN"); // "123": letters are filtered out
        assertTrue(alice.runUntil("screen", "EditBox \"123\"").contains("The PIN must be exactly 4 digits"));
        tap(alice, "4");
        alice.run("type 4");
        set(alice, "Save PIN");
        alice.runUntil("screen", "\"PIN saved\"");
        set(alice, "3");
        alice.runUntil("screen", "3 PhoneButton \"On\"");
        close(alice);
        alice.run("use");
        alice.runUntil("screen", "PhoneLockScreen");
        alice.run("type 1111");
        tap(alice, "Unlock");
        alice.runUntil("screen", "\"Incorrect PIN\"");
        tap(alice, "2");
        alice.run("type 1234");
        tap(alice, "Unlock");
        home(alice);
        tap(alice, "Settings", "Privacy & security", "Screen lock");
        set(alice, "3");
        alice.runUntil("screen", "3 PhoneButton \"Off\"");
    }

    @Test
    void job29CommunicationPrivacyAndBlockedList() throws Exception {
        home(alice);
        tap(alice, "Settings", "Privacy & security", "Privacy & safety");
        set(alice, "Everyone", "5", "5"); // requests and messages: nobody
        alice.runUntil("screen", "5 PhoneButton \"Nobody\"");
        try (HostHarness carol = HostHarness.client("Carol", port, dir.resolve("carol"))) {
            carol.setUpPhone(server);
            tap(carol, "Contacts", "Add contact", "3");
            carol.run("type #alice");
            tap(carol, "Search");
            carol.runUntil("screen", "Send a contact request to Alice");
            tap(carol, "Send a contact request to Alice");
            carol.runUntil("screen", "This player can't receive your request");
            carol.run("quit");
        }
        say(bob, "Alice", "hello", "This player isn't accepting your messages");
        set(alice, "Nobody", "Nobody"); // back to everyone and all contacts
        alice.runUntil("screen", "5 PhoneButton \"All contacts\"");
        home(alice);
        tap(alice, "Contacts", "Bob", "Block contact", "Confirm block");
        alice.runUntil("screen", "\"Unblock\"");
        say(bob, "Alice", "hello", "You can't message this contact");
        home(alice);
        tap(alice, "Settings", "Privacy & security", "Blocked contacts", "Bob");
        alice.runUntil("screen", "You haven't blocked anyone");
        say(bob, "Alice", "hello", "TypingEditBox \"\"");
    }

    /** Stops the server and both clients, then starts them again on the same world and game dirs. */
    private void restart() throws Exception {
        for (HostHarness client : new HostHarness[] {alice, bob}) {
            client.run("quit");
            client.close();
        }
        server.run("stop");
        server.close();
        server = HostHarness.server(dir.resolve("world"), port);
        alice = HostHarness.client("Alice", port, dir.resolve("alice"));
        bob = HostHarness.client("Bob", port, dir.resolve("bob"));
        alice.runUntil("inv", "smartphone");
        bob.runUntil("inv", "smartphone");
    }

    /** Clicks each widget (label or number) in turn; each must exist. */
    static void tap(HostHarness client, String... targets) {
        for (String target : targets) {
            String printed = client.run("click " + target);
            assertTrue(printed.startsWith("click "), printed);
        }
    }

    /** Clicks settings controls, each time letting the server's answer arrive: screens build the next save from it. */
    static void set(HostHarness client, String... targets) {
        for (String target : targets) {
            tap(client, target);
            client.run("wait 10");
        }
    }

    /** Opens the phone if it is closed and goes to the home screen. */
    static void home(HostHarness client) throws InterruptedException {
        if (client.run("screen").startsWith("screen none")) client.run("use");
        client.runUntil("screen", "PhoneHomeButton \"Home\" 4");
        tap(client, "Home");
        client.runUntil("screen", "HomeScreen");
    }

    /** Presses Esc until the phone is closed. */
    static void close(HostHarness client) {
        for (int i = 0; i < 8 && !client.run("screen").startsWith("screen none"); i++) client.run("key escape");
        assertTrue(client.run("screen").startsWith("screen none"));
    }

    /** Sends text from the client's player to the named contact and waits for the answer on the conversation screen. */
    static void say(HostHarness from, String to, String text, String answer) throws InterruptedException {
        home(from);
        tap(from, "Messages", "New conversation", to, "5");
        from.run("type " + text);
        tap(from, "➤");
        from.runUntil("screen", answer);
    }
}
