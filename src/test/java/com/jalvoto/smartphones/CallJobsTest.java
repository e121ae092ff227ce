/*
 * End-to-end call tests over one server and three clients, with voice carried by the voice chat
 * plugin. start sets rate limits so calls are not throttled, makes Alice friends with Bob and
 * Carol, and sends Bob far away. After that, any voice Alice or Carol hears from him must have
 * come through a call. Each test starts from every client's home screen. Tests run in @Order and
 * share state: callHistory expects the missed rows placeACall left on Bob's phone. The helpers
 * drive the UI by button label and wait on screen dumps instead of fixed delays.
 */
package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 49-52: calls through the client programs, their voice carried by the mod's voice chat plugin as the
 * server program's voice chat loads it. Bob stands far from Alice and Carol, so only the call carries his voice.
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
        HostHarness.writeServerConfig(dir.resolve("world"), "security",
                "[rateLimits]\ncallCooldownSeconds = 0\ncallAttemptsPerMinute = 100\n");
        server = HostHarness.server(dir.resolve("world"), HostHarness.freePort());
        alice = server.joinWithPhone("Alice");
        bob = server.joinWithPhone("Bob");
        carol = server.joinWithPhone("Carol");
        // Both friendships let Alice find Bob and Carol in Contacts, which callFromProfile clicks
        // through.
        alice.befriend(bob);
        alice.befriend(carol);
        bob.closeScreens();
        // Distance keeps Bob's proximity voice away from Alice and Carol.
        bob.run("useblock 1000 64 1000"); // walks there
    }

    @BeforeEach
    void startAtHome() throws Exception {
        // Resets every client so no test inherits an open call or history screen from the one
        // before.
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) client.home();
    }

    @AfterAll
    void stop() throws Exception {
        server.quit();
    }

    @Test
    @Order(1)
    void aCallToAPlayerWithVoiceChatOffEndsUnavailable() throws Exception {
        // Checks that the voice bridge is active; the voice assertions in later tests need it.
        assertTrue(server.run("nephphone status").contains("Simple Voice Chat: ponte ativa"));
        carol.run("voicechat off");
        callFromProfile(alice, "Carol");
        String call = alice.runUntil("screen", "\"Unavailable\"");
        assertTrue(call.contains("PhoneCallScreen") && call.contains("CallActionButton \"Back\""), call);
        carol.run("wait 10");
        // A callee with voice chat off is reported unavailable without ringing; her home screen is
        // unchanged after 10 ticks.
        assertTrue(carol.run("screen").contains("HomeScreen"), "nothing rings on Carol's side");
        // Turned back on so Carol can hear voice in the speaker and group tests.
        carol.run("voicechat on");
    }

    @Test
    @Order(2)
    void receiveAndControlACall() throws Exception {
        callFromProfile(alice, "Bob");
        bob.runUntil("screen", "CallActionButton \"Answer\"");
        bob.await("sound jalvoto_smartphones:pixel_pulse"); // the first ring on Bob's side in this class
        bob.click("Answer");
        alice.runUntil("screen", "\"Connected\"");
        bob.runUntil("screen", "\"Connected\"");
        // Alice's words reach far-away Bob only through the call.
        alice.run("talk hello");
        bob.await("voice Alice: hello");
        bob.click("Mute");
        bob.runUntil("screen", "CallActionButton \"Unmute\"");
        // Spoken while muted; the negative checks after the call require that it never reached
        // anyone.
        bob.run("talk while muted");
        bob.click("Unmute");
        bob.runUntil("screen", "CallActionButton \"Mute\"");
        bob.run("talk unmuted");
        alice.await("voice Bob: unmuted");
        alice.click("Speaker");
        alice.runUntil("screen", "CallActionButton \"Speaker off\"");
        bob.run("talk on the speaker");
        // Carol stands near Alice, so she hears Bob only because Alice's speaker is on.
        carol.await("voice Bob: on the speaker");
        // Waiting for 00:01 makes the call last at least a second, so the history row below shows
        // a non-zero duration.
        alice.runUntil("screen", "\"00:01\"");
        hangUpBoth("End");
        bob.run("talk after the call");
        // Gives any stray voice ten ticks to arrive before printed() is checked, so the negative
        // assertion is meaningful.
        for (HostHarness client : new HostHarness[] {alice, carol}) client.run("wait 10");
        assertFalse(carol.printed("voice Alice: hello") || alice.printed("voice Bob: while muted")
                || carol.printed("voice Bob: while muted") || alice.printed("voice Bob: after the call"), "voice left the call");
        for (HostHarness client : new HostHarness[] {alice, bob}) {
            client.open("Phone");
            // The caller's row reads Outgoing and the callee's reads Incoming.
            String history = client.runUntil("screen", client == alice ? "\"Outgoing  •  " : "\"Incoming  •  ");
            assertTrue(history.matches("(?s).*\"00:0[1-9]\" 5.*"), history); // the row's duration, right-aligned
        }
        // With a PIN set, the lock screen comes first; after the PIN the call screen offers Answer and Decline.
        bob.lockWithPin("1234");
        bob.runUntil("screen", "PhoneButton \"On\"");
        callFromProfile(alice, "Bob");
        // The extra pattern waits until the lock screen has drawn the incoming-call text, not just
        // the screen class.
        String locked = bob.runUntil("screen", "PhoneLockScreen", "\"Incoming call\""); // drawn a frame later
        // While locked, the call cannot be answered from the lock screen.
        assertTrue(locked.contains("\"Incoming call\"") && !locked.contains("\"Answer\""), locked);
        bob.enterPin("1234");
        bob.runUntil("screen", "CallActionButton \"Decline\"");
        bob.click("Decline");
        alice.runUntil("screen", "\"Call declined\"");
        bob.runUntil("screen", "\"Call declined\"");
        bob.click("Back");
        // Turns the lock off again so later tests reach Bob's home screen without a PIN.
        bob.click("On"); // the lock settings the call came in over: lock off again
        bob.runUntil("screen", "PhoneButton \"Off\"");
    }

    @Test
    @Order(3)
    void placeACall() throws Exception {
        // Checks the three places a call can start from: the contact profile, a conversation, and
        // a call-history row.
        callFromProfile(alice, "Bob");
        alice.runUntil("screen", "\"Calling...\"");
        bob.runUntil("screen", "\"Incoming call\"");
        // Each call Alice cancels before Bob answers leaves a missed row on Bob's phone.
        hangUpBoth("Cancel");
        alice.click("Back");
        alice.runUntil("screen", "ContactProfileScreen");
        alice.click("Send message");
        alice.runUntil("screen", "ConversationScreen");
        alice.click("Call");
        bob.runUntil("screen", "\"Incoming call\"");
        hangUpBoth("Cancel");
        alice.open("Phone");
        // The row for Bob exists from the calls just cancelled; clicking it places a new call.
        alice.runUntil("screen", "PhoneCallHistoryButton \"Bob\"");
        alice.click("Bob");
        String ringing = bob.runUntil("screen", "\"Incoming call\"");
        assertTrue(ringing.contains("\"Alice\"") && ringing.contains("CallActionButton \"Answer\""), ringing);
        hangUpBoth("Cancel");
    }

    @Test
    @Order(4)
    void groupCalls() throws Exception {
        // Picks both friends in one pass and starts a three-way call from the Phone app.
        alice.click("Phone", "New group call", "Bob", "Carol", "Start call");
        answer(bob);
        answer(carol);
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) client.runUntil("screen", "\"3 participants\"");
        bob.run("talk crew");
        alice.await("voice Bob: crew");
        carol.await("voice Bob: crew");
        carol.click("End");
        // One member leaving ends the call only for that member; the other two stay connected with
        // two participants.
        carol.runUntil("screen", "\"Call ended\"");
        for (HostHarness client : new HostHarness[] {alice, bob}) {
            client.runUntil("screen", "\"2 participants\"", "\"Connected\"");
        }
        // Re-invites Carol into the running call through the participant picker.
        alice.click("Add");
        alice.runUntil("screen", "PhoneCallParticipantPickerScreen");
        alice.click("Carol");
        answer(carol);
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) client.runUntil("screen", "\"3 participants\"");
        alice.click("End");
        alice.runUntil("screen", "\"Call ended\"");
        // When Alice ends it, the call goes on between Bob and Carol.
        bob.runUntil("screen", "\"2 participants\"");
        bob.click("End");
        // When the second-to-last member leaves, the call ends for the last one as well.
        carol.runUntil("screen", "\"Call ended\"");

        alice.open("Messages", "New conversation", "New group", "3");
        alice.run("type Crew");
        alice.click("Bob", "Carol", "Create group");
        alice.runUntil("screen", "GroupConversationScreen");
        alice.click("Group call");
        for (HostHarness client : new HostHarness[] {bob, carol}) {
            // Both members see the group name on the incoming screen.
            assertTrue(client.runUntil("screen", "\"Incoming group call\"").contains("\"Crew\""));
        }
        alice.runUntil("screen", "CallActionButton \"Cancel\"");
        alice.click("Cancel");
        // Cancelling a ringing group call ends it on every member's phone.
        for (HostHarness client : new HostHarness[] {alice, bob, carol}) client.runUntil("screen", "\"Call ended\"");
    }

    @Test
    @Order(5)
    void callHistory() throws Exception {
        bob.click("Phone");
        // Waits for the history rows left by placeACall, so this test cannot run on its own.
        bob.runUntil("screen", "PhoneCallHistoryButton"); // Missed rows from placeACall
        bob.click("Clear");
        bob.runUntil("screen", "PhoneButton \"Confirm\"");
        bob.click("Confirm");
        String cleared = bob.runUntil("screen", "\"No calls yet\"");
        // Confirmation is needed before the history clears, and afterwards no rows remain.
        assertTrue(!cleared.contains("PhoneCallHistoryButton"), cleared);
        bob.notifications();
        bob.click("Clear all");
        bob.runUntil("screen", "\"No notifications\"");

        callFromProfile(alice, "Bob");
        bob.runUntil("screen", "CallActionButton \"Decline\"");
        bob.click("Decline");
        bob.runUntil("screen", "\"Call declined\"");
        alice.home();
        callFromProfile(alice, "Bob");
        bob.runUntil("screen", "\"Incoming call\"");
        // Sleeps most of the 30 s ring timeout without answering; runUntil below covers the rest.
        Thread.sleep(29_000); // the fixed 30 s ring timeout
        alice.runUntil("screen", "\"No answer\"");
        bob.runUntil("screen", "\"No answer\"");
        bob.open("Phone");
        String history = bob.runUntil("screen", "\"Missed  •  ");
        // The declined call and the unanswered one each leave their own row.
        assertTrue(history.contains("\"Declined  •  "), history);
        bob.notifications();
        bob.runUntil("screen", "\"Chamada perdida\""); // the missed-call notification (Portuguese in the mod)
    }

    @Test
    @Order(6)
    void dyingOrLoggingOutEndsACall() throws Exception {
        callFromProfile(alice, "Bob");
        answer(bob);
        alice.runUntil("screen", "\"Connected\"");
        // A death ends a connected call on both sides.
        server.run("kill Bob");
        alice.runUntil("screen", "\"Call ended\"");
        bob.runUntil("screen", "\"Call ended\"");
        alice.home();
        callFromProfile(alice, "Carol");
        answer(carol);
        alice.runUntil("screen", "\"Connected\"");
        // The client quits, so only Alice can check the ending.
        carol.run("quit");
        alice.runUntil("screen", "\"Call ended\"");
        alice.click("Back");
        // Places a new call from the same call screen to the player who has left.
        alice.click("Call"); // Carol has logged out
        alice.runUntil("screen", "\"Player is offline\"");
        alice.click("Back");
        alice.closeScreens();
        // The history shown comes from the snapshot sent when the phone opens, so the phone is
        // reopened before the new Unavailable row is checked.
        alice.run("use"); // the reopened phone's snapshot carries the attempt
        alice.runUntil("screen", "HomeScreen");
        alice.click("Phone");
        alice.runUntil("screen", "\"Unavailable  •  ");
    }

    private void hangUpBoth(String button) throws InterruptedException {
        // Waits for Alice's button first because her screen may update after Bob's.
        alice.runUntil("screen", "CallActionButton \"" + button + "\""); // Alice's own update may come after Bob's
        alice.click(button);
        // Always hangs up from Alice's side and expects both Alice and Bob to see the call end.
        alice.runUntil("screen", "\"Call ended\"");
        bob.runUntil("screen", "\"Call ended\"");
    }

    private static void callFromProfile(HostHarness caller, String callee) throws InterruptedException {
        caller.click("Contacts");
        caller.runUntil("screen", "\"" + callee + "\"");
        caller.click(callee);
        caller.runUntil("screen", "ContactProfileScreen");
        caller.click("Call");
        // Returns once the caller's call screen is open, before the callee's phone reacts.
        caller.runUntil("screen", "PhoneCallScreen");
    }

    private static void answer(HostHarness client) throws InterruptedException {
        client.runUntil("screen", "CallActionButton \"Answer\"");
        client.click("Answer");
        // Waits for Connected on the answering client only; callers check their own side.
        client.runUntil("screen", "\"Connected\"");
    }
}
