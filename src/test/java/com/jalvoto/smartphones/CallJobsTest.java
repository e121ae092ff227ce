package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 7, jobs 49-52: calls through the client program. Without a voice bridge every call ends Unavailable;
 * the other tests install a test bridge through the mod's public hook, as a voice-chat integration would.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CallJobsTest {
    HostHarness server;
    HostHarness alice;
    HostHarness bob;
    HostHarness carol;

    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        // No call cooldown or per-minute cap, so one class may place many calls.
        Files.createDirectories(dir.resolve("world/serverconfig"));
        Files.writeString(dir.resolve("world/serverconfig/jalvoto-smartphones-security.toml"),
                "[rateLimits]\ncallCooldownSeconds = 0\ncallAttemptsPerMinute = 100\n");
        int port = HostHarness.freePort();
        server = HostHarness.server(dir.resolve("world"), port);
        alice = HostHarness.client("Alice", port, dir.resolve("alice"));
        bob = HostHarness.client("Bob", port, dir.resolve("bob"));
        carol = HostHarness.client("Carol", port, dir.resolve("carol"));
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) client.setUpPhone(server);
        befriend(alice, bob);
        befriend(alice, carol);
    }

    @BeforeEach
    void startAtHome(TestInfo test) throws Exception {
        if (!test.getTestMethod().orElseThrow().getName().equals("aCallWithoutAVoiceBridgeEndsUnavailable")) {
            server.installTestVoiceBridge();
        }
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) home(client);
    }

    @AfterAll
    void stop() throws Exception {
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) {
            if (client == null) continue;
            client.run("quit");
            client.close();
        }
        server.run("stop");
        server.close();
    }

    @Test
    @Order(1)
    void aCallWithoutAVoiceBridgeEndsUnavailable() throws Exception {
        callFromProfile(alice, "Bob");
        String call = alice.runUntil("screen", "\"Unavailable\"");
        assertTrue(call.contains("PhoneCallScreen") && call.contains("CallActionButton \"Back\""), call);
        bob.run("wait 10");
        assertTrue(bob.run("screen").contains("HomeScreen"), "nothing rings on Bob's side");
    }

    @Test
    @Order(2)
    void receiveAndControlACall() throws Exception {
        callFromProfile(alice, "Bob");
        bob.runUntil("screen", "CallActionButton \"Answer\"");
        bob.await("sound jalvoto_smartphones:pixel_pulse"); // the first ring on Bob's side in this class
        bob.run("click Answer");
        alice.runUntil("screen", "\"Connected\"");
        bob.runUntil("screen", "\"Connected\"");
        bob.run("click Mute");
        bob.runUntil("screen", "CallActionButton \"Unmute\"");
        bob.run("click Speaker");
        bob.runUntil("screen", "CallActionButton \"Speaker off\"");
        alice.runUntil("screen", "\"00:01\"");
        hangUpBoth("End");
        for (HostHarness client : new HostHarness[] {alice, bob}) {
            home(client);
            client.run("click Phone");
            String history = client.runUntil("screen", client == alice ? "\"Outgoing  •  " : "\"Incoming  •  ");
            assertTrue(history.matches("(?s).*\"00:0[1-9]\" 5.*"), history); // the row's duration, right-aligned
        }
        // With a PIN set, the lock screen comes first; after the PIN the call screen offers Answer and Decline.
        home(bob);
        bob.run("click Settings");
        bob.run("click Privacy & security");
        bob.run("click Screen lock");
        bob.run("click 4");
        bob.run("type 1234");
        bob.run("click Save PIN");
        bob.run("click Off");
        bob.runUntil("screen", "PhoneButton \"On\"");
        callFromProfile(alice, "Bob");
        String locked = bob.runUntil("screen", "PhoneLockScreen");
        assertTrue(locked.contains("\"Incoming call\"") && !locked.contains("\"Answer\""), locked);
        bob.run("click 2");
        bob.run("type 1234");
        bob.run("click Unlock");
        bob.runUntil("screen", "CallActionButton \"Decline\"");
        bob.run("click Decline");
        alice.runUntil("screen", "\"Call declined\"");
        bob.runUntil("screen", "\"Call declined\"");
        bob.run("click Back");
        bob.run("click On"); // the lock settings the call came in over: lock off again
        bob.runUntil("screen", "PhoneButton \"Off\"");
    }

    @Test
    @Order(3)
    void placeACall() throws Exception {
        callFromProfile(alice, "Bob");
        alice.runUntil("screen", "\"Calling...\"");
        bob.runUntil("screen", "\"Incoming call\"");
        hangUpBoth("Cancel");
        alice.run("click Back");
        alice.runUntil("screen", "ContactProfileScreen");
        alice.run("click Send message");
        alice.runUntil("screen", "ConversationScreen");
        alice.run("click Call");
        bob.runUntil("screen", "\"Incoming call\"");
        hangUpBoth("Cancel");
        home(alice);
        alice.run("click Phone");
        alice.runUntil("screen", "PhoneCallHistoryButton \"Bob\"");
        alice.run("click Bob");
        String ringing = bob.runUntil("screen", "\"Incoming call\"");
        assertTrue(ringing.contains("\"Alice\"") && ringing.contains("CallActionButton \"Answer\""), ringing);
        hangUpBoth("Cancel");
    }

    @Test
    @Order(4)
    void groupCalls() throws Exception {
        alice.run("click Phone");
        alice.run("click New group call");
        alice.run("click Bob");
        alice.run("click Carol");
        alice.run("click Start call");
        answer(bob);
        answer(carol);
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) client.runUntil("screen", "\"3 participants\"");
        carol.run("click End");
        carol.runUntil("screen", "\"Call ended\"");
        for (HostHarness client : new HostHarness[] {alice, bob}) {
            assertTrue(client.runUntil("screen", "\"2 participants\"").contains("\"Connected\""));
        }
        alice.run("click Add");
        alice.runUntil("screen", "PhoneCallParticipantPickerScreen");
        alice.run("click Carol");
        answer(carol);
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) client.runUntil("screen", "\"3 participants\"");
        alice.run("click End");
        alice.runUntil("screen", "\"Call ended\"");
        bob.runUntil("screen", "\"2 participants\"");
        bob.run("click End");
        carol.runUntil("screen", "\"Call ended\"");

        home(alice);
        alice.run("click Messages");
        alice.run("click New conversation");
        alice.run("click New group");
        alice.run("click 3");
        alice.run("type Crew");
        alice.run("click Bob");
        alice.run("click Carol");
        alice.run("click Create group");
        alice.runUntil("screen", "GroupConversationScreen");
        alice.run("click Group call");
        for (HostHarness client : new HostHarness[] {bob, carol}) {
            assertTrue(client.runUntil("screen", "\"Incoming group call\"").contains("\"Crew\""));
        }
        alice.runUntil("screen", "CallActionButton \"Cancel\"");
        alice.run("click Cancel");
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) client.runUntil("screen", "\"Call ended\"");
    }

    @Test
    @Order(5)
    void callHistory() throws Exception {
        bob.run("click Phone");
        bob.runUntil("screen", "PhoneCallHistoryButton"); // Missed rows from placeACall
        bob.run("click Clear");
        bob.runUntil("screen", "PhoneButton \"Confirm\"");
        bob.run("click Confirm");
        String cleared = bob.runUntil("screen", "\"No calls yet\"");
        assertTrue(!cleared.contains("PhoneCallHistoryButton"), cleared);
        openNotifications(bob);
        bob.run("click Clear all");
        bob.runUntil("screen", "\"No notifications\"");

        callFromProfile(alice, "Bob");
        bob.runUntil("screen", "CallActionButton \"Decline\"");
        bob.run("click Decline");
        bob.runUntil("screen", "\"Call declined\"");
        home(alice);
        callFromProfile(alice, "Bob");
        bob.runUntil("screen", "\"Incoming call\"");
        Thread.sleep(29_000); // the fixed 30 s ring timeout
        alice.runUntil("screen", "\"No answer\"");
        bob.runUntil("screen", "\"No answer\"");
        home(bob);
        bob.run("click Phone");
        String history = bob.runUntil("screen", "\"Missed  •  ");
        assertTrue(history.contains("\"Declined  •  "), history);
        openNotifications(bob);
        bob.runUntil("screen", "\"Chamada perdida\""); // the missed-call notification (Portuguese in the mod)
    }

    @Test
    @Order(6)
    void dyingOrLoggingOutEndsACall() throws Exception {
        callFromProfile(alice, "Bob");
        answer(bob);
        alice.runUntil("screen", "\"Connected\"");
        server.run("kill Bob");
        alice.runUntil("screen", "\"Call ended\"");
        bob.runUntil("screen", "\"Call ended\"");
        home(alice);
        callFromProfile(alice, "Carol");
        answer(carol);
        alice.runUntil("screen", "\"Connected\"");
        carol.run("quit");
        alice.runUntil("screen", "\"Call ended\"");
        alice.run("click Back");
        alice.run("click Call"); // Carol has logged out
        alice.runUntil("screen", "\"Player is offline\"");
        alice.run("click Back");
        for (int i = 0; i < 5 && !alice.run("screen").contains("screen none"); i++) alice.run("key escape");
        alice.run("use"); // the reopened phone's snapshot carries the attempt
        alice.runUntil("screen", "HomeScreen");
        alice.run("click Phone");
        alice.runUntil("screen", "\"Unavailable  •  ");
    }

    private void hangUpBoth(String button) throws InterruptedException {
        alice.runUntil("screen", "CallActionButton \"" + button + "\""); // Alice's own update may come after Bob's
        alice.run("click " + button);
        alice.runUntil("screen", "\"Call ended\"");
        bob.runUntil("screen", "\"Call ended\"");
    }

    private static void callFromProfile(HostHarness caller, String callee) throws InterruptedException {
        caller.run("click Contacts");
        caller.runUntil("screen", "\"" + callee + "\"");
        caller.run("click " + callee);
        caller.runUntil("screen", "ContactProfileScreen");
        caller.run("click Call");
        caller.runUntil("screen", "PhoneCallScreen");
    }

    private static void openNotifications(HostHarness client) throws InterruptedException {
        home(client);
        client.run("clickat 440 90"); // the status bar opens quick controls
        client.run("click Notification center");
        client.runUntil("screen", "NotificationCenterScreen");
    }

    private static void answer(HostHarness client) throws InterruptedException {
        client.runUntil("screen", "CallActionButton \"Answer\"");
        client.run("click Answer");
        client.runUntil("screen", "\"Connected\"");
    }

    /** Opens the phone if it is closed and goes to its Home screen. */
    private static void home(HostHarness client) throws InterruptedException {
        if (client.run("screen").contains("screen none")) client.run("use");
        client.runUntil("screen", "PhoneHomeButton");
        client.run("click Home");
        client.runUntil("screen", "HomeScreen");
    }

    private static void befriend(HostHarness from, HostHarness to) throws InterruptedException {
        home(from);
        from.run("click Contacts");
        from.run("click Add contact");
        from.run("click 3");
        from.run("type #" + to.name().toLowerCase());
        from.run("click Search");
        from.runUntil("screen", "ContactSearchResultButton");
        from.run("click 5");
        home(to);
        to.run("click Contacts");
        to.run("click Requests");
        to.runUntil("screen", "\"Accept\"");
        to.run("click Accept");
        to.run("click 3");
        to.runUntil("screen", "AgendaContactRowButton \"" + from.name() + "\"");
    }
}
