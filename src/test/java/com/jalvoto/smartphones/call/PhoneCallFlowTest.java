/*
 * Drives one-to-one calls end to end through a CallWorld. Each test sends start, action and
 * clear-history payloads as players, then reads back each player's last call update, a state
 * string and the newest history entry, so it checks the call state machine, the test bridge's log
 * and what each phone records. Worlds are opened in try-with-resources so every test closes its
 * own server. The last test uses a bare PhoneData to check the history cap and replacement by call
 * id directly.
 */
package com.jalvoto.smartphones.call;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jalvoto.smartphones.data.PhoneCallHistoryEntry;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.PhoneNotificationEntry;
import com.jalvoto.smartphones.network.payload.ClearCallHistoryPayload;
import com.jalvoto.smartphones.network.payload.PhoneCallActionPayload;
import com.jalvoto.smartphones.network.payload.StartPhoneCallPayload;

import net.minecraft.server.level.ServerPlayer;

/** Jobs 50 and 52: call states and actions, ring timeout, and the history both phones keep. */
class PhoneCallFlowTest {
    /**
     * JUnit hands each test a fresh temporary directory, and CallWorld is built on it, so no files
     * carry over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Shorthand for the player's UUID, which the tests use both as the phone id in payloads and as
     * the key for contacts.
     */
    private static UUID id(ServerPlayer player) {
        return player.m_20148_();
    }

    /**
     * The boolean is the on/off value for toggles such as mute and speaker; answer, end and reject
     * always pass false.
     */
    private static PhoneCallActionPayload action(UUID callId, String action, boolean enabled) {
        return new PhoneCallActionPayload(callId, action, enabled);
    }

    /**
     * True when the phone has any CALL notification sourced from the given caller, which is how
     * the tests tell a missed call (notice left) from an answered or rejected one (none).
     */
    private static boolean missedCallNotice(PhoneData phone, UUID from) {
        return phone.notifications().stream()
                .anyMatch(n -> PhoneNotificationEntry.CALL.equals(n.type()) && from.equals(n.sourceId()));
    }

    @Test
    void answeredCallTakesActionsAndIsRecordedOnBothPhones() throws Exception {
        try (CallWorld w = new CallWorld(dir, CallWorld.NO_COOLDOWN, null)) {
            // The stranger is never added to contacts and never joins the call.
            ServerPlayer a = w.player("FlowAda"), b = w.player("FlowBea"), stranger = w.player("FlowEve");
            w.contacts(id(a), id(b));
            w.send(a, new StartPhoneCallPayload(id(b)));
            // The caller's own update carries the call id that every later action refers to.
            UUID call = w.last(a).callId();
            assertEquals("OUTGOING ringing", w.state(a));
            assertEquals("INCOMING incoming", w.state(b));

            // Muting before answering and actions from outside the call change nothing.
            w.send(b, action(call, "mute", true));
            w.send(stranger, action(call, "end", false));
            assertEquals("INCOMING incoming", w.state(b));
            assertEquals("OUTGOING ringing", w.state(a));
            // The stranger's action produced no update at all, so its last update stays null.
            assertNull(w.last(stranger));

            w.send(b, action(call, "answer", false));
            assertEquals("CONNECTED connected", w.state(a));
            assertEquals("CONNECTED connected", w.state(b));
            assertTrue(w.last(a).connectedAt() > 0);
            w.send(a, action(call, "mute", true));
            assertEquals("CONNECTED muted", w.state(a));
            assertTrue(w.last(a).muted());
            w.send(b, action(call, "speaker", true));
            assertEquals("CONNECTED speaker_on", w.state(b));
            assertTrue(w.last(b).speakerphone());
            // The bridge opens the call with two participants only once it is answered, then gets
            // each toggle once; the mute sent while still ringing never reached it.
            assertEquals("[open 2, mute true, speaker true]", w.bridge.log.toString());

            // Either side ending a connected call ends it for both with reason ended, and each
            // phone records the call from its own direction.
            w.send(b, action(call, "end", false));
            assertEquals("ENDED ended", w.state(a));
            assertEquals("ENDED ended", w.state(b));
            assertEquals("outgoing answered", w.history(a));
            assertEquals("incoming answered", w.history(b));
            PhoneCallHistoryEntry entry = w.phone(b).callHistory().get(0);
            assertEquals(call, entry.callId());
            assertEquals(id(a), entry.otherPhoneId());
            assertTrue(entry.connectedAt() > 0);
            assertEquals(1, w.phone(a).callHistory().size());
            assertFalse(missedCallNotice(w.phone(b), id(a)));

            // Clearing history touches only the sender's phone; the other phone keeps its entry.
            w.send(a, new ClearCallHistoryPayload());
            assertTrue(w.phone(a).callHistory().isEmpty());
            assertEquals(1, w.phone(b).callHistory().size());
        }
    }

    @Test
    void rejectedAndCancelledCalls() throws Exception {
        try (CallWorld w = new CallWorld(dir, CallWorld.NO_COOLDOWN, null)) {
            ServerPlayer a = w.player("DeclineAda"), b = w.player("DeclineBea");
            w.contacts(id(a), id(b));
            w.send(a, new StartPhoneCallPayload(id(b)));
            // The callee rejects using the call id from its own update.
            w.send(b, action(w.last(b).callId(), "reject", false));
            assertEquals("REJECTED rejected", w.state(b));
            assertEquals("REJECTED rejected", w.state(a));
            assertEquals("outgoing rejected", w.history(a));
            assertEquals("incoming rejected", w.history(b));
            assertFalse(missedCallNotice(w.phone(b), id(a)));

            // The caller hanging up before an answer leaves a missed call and a notification.
            w.send(a, new StartPhoneCallPayload(id(b)));
            // Ending before any answer gives reason cancelled on both sides and records a missed
            // call for the callee only.
            w.send(a, action(w.last(a).callId(), "end", false));
            assertEquals("ENDED cancelled", w.state(a));
            assertEquals("ENDED cancelled", w.state(b));
            assertEquals("incoming missed", w.history(b));
            assertTrue(missedCallNotice(w.phone(b), id(a)));
        }
    }

    @Test
    void unansweredCallRingsOutAfterThirtySecondsAsMissed() throws Exception {
        // Passing null keeps the default config, so the real ring timeout and the default cooldown
        // both apply.
        try (CallWorld w = new CallWorld(dir, null, null)) {
            ServerPlayer a = w.player("RingAda"), b = w.player("RingBea");
            w.contacts(id(a), id(b));
            // Time is taken before the call starts, so the measured wait covers the whole ring.
            long start = System.currentTimeMillis();
            w.send(a, new StartPhoneCallPayload(id(b)));
            w.world.tick(1);
            assertEquals("INCOMING incoming", w.state(b));
            // The ring timeout counts wall-clock time, so the server is ticked until it passes.
            while (!"ENDED no_answer".equals(w.state(b)) && System.currentTimeMillis() - start < 40_000) {
                Thread.sleep(250);
                w.world.tick(1);
            }
            assertEquals("ENDED no_answer", w.state(b));
            // At least 30 000 ms must have passed, which proves the call did not end early.
            assertTrue(System.currentTimeMillis() - start >= 30_000);
            assertEquals("ENDED no_answer", w.state(a));
            assertEquals("incoming missed", w.history(b));
            assertEquals("outgoing missed", w.history(a));
            assertTrue(missedCallNotice(w.phone(b), id(a)));

            // The 8 s call cooldown is long over, so the caller may ring again.
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("OUTGOING ringing", w.state(a));
        }
    }

    @Test
    void historyKeepsTheNewestHundredOncePerCall() {
        PhoneData phone = new PhoneData();
        UUID other = UUID.randomUUID();
        // 101 entries, one more than the cap of 100, so exactly one must be dropped.
        UUID[] calls = new UUID[101];
        for (int i = 0; i < calls.length; i++) {
            calls[i] = UUID.randomUUID();
            // Each entry is added after the previous one and passes i into two of its numeric
            // fields; all are missed incoming calls from the same phone.
            phone.addCallHistory(new PhoneCallHistoryEntry(calls[i], other, "x", 1234, "incoming", "missed", i, 0, i, 0));
        }
        assertEquals(100, phone.callHistory().size());
        // The first-added entry is the one that was evicted.
        assertTrue(phone.callHistory().stream().noneMatch(e -> e.callId().equals(calls[0])));
        // A second entry for an existing call id replaces the old one rather than adding another,
        // so the size stays 100 and the new outcome sits at index 0.
        phone.addCallHistory(new PhoneCallHistoryEntry(calls[50], other, "x", 1234, "incoming", "answered", 50, 60, 90, 30));
        assertEquals(100, phone.callHistory().size());
        assertEquals("answered", phone.callHistory().get(0).outcome());
        assertEquals(1, phone.callHistory().stream().filter(e -> e.callId().equals(calls[50])).count());
    }
}
