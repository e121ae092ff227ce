/*
 * Checks each reason a call start can be refused and what the caller is then shown. Every test
 * sets up contacts, privacy, permissions, bridge or config in a CallWorld, sends a start payload
 * and compares the caller's state string, which on refusal is UNAVAILABLE followed by a reason
 * word. Some refusals still write an outgoing unavailable entry to the caller's history, while
 * others (no voice, an empty group) write none. The last test builds three worlds from different
 * config text to separate the server switch, the cooldown and the per-minute cap.
 */
package com.jalvoto.smartphones.call;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jalvoto.smartphones.call.audio.VoiceCallAudio;
import com.jalvoto.smartphones.data.CommunicationPrivacy;
import com.jalvoto.smartphones.network.payload.PhoneCallActionPayload;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;
import com.jalvoto.smartphones.network.payload.StartGroupPhoneCallPayload;
import com.jalvoto.smartphones.network.payload.StartPhoneCallPayload;

import net.minecraft.server.level.ServerPlayer;

/** Job 49: who may start a call, and what the caller is told when it can't. */
class PhoneCallStartTest {
    @TempDir
    Path dir;

    private static UUID id(ServerPlayer player) {
        return player.m_20148_();
    }

    @Test
    void fallbackBridgeReportsUnavailableAndLeavesNothingBound() throws Exception {
        try (CallWorld w = new CallWorld(dir, CallWorld.NO_COOLDOWN, null)) {
            // With the test bridge removed, VoiceCallAudio falls back to a bridge that reports
            // every player unavailable and opens no call.
            VoiceCallAudio.uninstall(w.bridge);
            assertFalse(VoiceCallAudio.installed());
            assertFalse(VoiceCallAudio.bridge().isAvailable(UUID.randomUUID()));
            assertFalse(VoiceCallAudio.bridge().openCall(UUID.randomUUID(), List.of()));
            ServerPlayer a = w.player("FallbackAda"), b = w.player("FallbackBea");
            w.contacts(id(a), id(b));

            w.send(a, new StartPhoneCallPayload(id(b)));
            // Without voice the start is refused before any call exists: the caller gets no
            // history entry and the callee gets no update.
            assertEquals("UNAVAILABLE voice_unavailable", w.state(a));
            assertNull(w.history(a));
            assertNull(w.last(b));

            // Once a bridge is there the same phones can call: the refused attempt left no binding.
            VoiceCallAudio.install(w.bridge);
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("OUTGOING ringing", w.state(a));
            assertEquals("INCOMING incoming", w.state(b));
            // The callee's update names the caller as the remote phone, showing the retried call
            // was bound normally.
            assertEquals(id(a), w.last(b).remotePhoneId());
        }
    }

    @Test
    void refusalsFollowContactsPrivacyPermissionsAndPresence() throws Exception {
        try (CallWorld w = new CallWorld(dir, CallWorld.NO_COOLDOWN, null)) {
            ServerPlayer a = w.player("RuleAda"), b = w.player("RuleBea");
            // This player joins without w.player, and the call it starts below is refused as
            // invalid_phone.
            ServerPlayer phoneless = w.world.join("RuleNoPhone");
            // A random id that belongs to no joined player, used as an offline target.
            UUID offline = UUID.randomUUID();

            // With no contacts yet, the start is refused as not_contact but still logged, with the
            // target as the other phone.
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("UNAVAILABLE not_contact", w.state(a));
            assertEquals(id(b), w.phone(a).callHistory().get(0).otherPhoneId());
            assertEquals("outgoing unavailable", w.history(a));

            // The phoneless player and the offline id are added to contacts so their refusals come
            // from presence and phone checks, not from not_contact.
            w.contacts(id(a), id(b), id(phoneless), offline);
            w.send(a, new StartPhoneCallPayload(offline));
            assertEquals("UNAVAILABLE offline", w.state(a));
            w.send(phoneless, new StartPhoneCallPayload(id(b)));
            assertEquals("UNAVAILABLE invalid_phone", w.state(phoneless));

            // Only the second privacy field changes across these steps: with nobody the call is
            // refused, with favorites it is refused until the callee marks the caller as a
            // favourite.
            w.saved().mutate(id(b), d -> d.setCommunicationPrivacy(new CommunicationPrivacy("everyone", "nobody", "contacts")));
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("UNAVAILABLE not_allowed", w.state(a));
            w.saved().mutate(id(b), d -> d.setCommunicationPrivacy(new CommunicationPrivacy("everyone", "favorites", "contacts")));
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("UNAVAILABLE not_allowed", w.state(a));
            w.saved().mutate(id(b), d -> d.setFavorite(id(a), true));
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("OUTGOING ringing", w.state(a));
            // The successful call is ended so the later starts are not refused as busy.
            w.send(a, new PhoneCallActionPayload(w.last(a).callId(), "end", false));
            assertEquals("ENDED cancelled", w.state(b));

            // A block by the callee is reported as not_contact, the same reason a stranger gets,
            // and is undone at once so the next check stands alone.
            w.saved().mutate(id(b), d -> d.setBlocked(id(a), true));
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("UNAVAILABLE not_contact", w.state(a));
            w.saved().mutate(id(b), d -> d.setBlocked(id(a), false));

            // The callee's microphone permission being off counts as voice_unavailable, while the
            // caller's network permission being off below counts as invalid_phone.
            w.saved().mutate(id(b), d -> d.setPermissionGranted("phone", "microphone", false));
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("UNAVAILABLE voice_unavailable", w.state(a));
            w.saved().mutate(id(b), d -> d.setPermissionGranted("phone", "microphone", true));

            w.saved().mutate(id(a), d -> d.setPermissionGranted("phone", "network", false));
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("UNAVAILABLE invalid_phone", w.state(a));
        }
    }

    @Test
    void busyTargetsAndCallersAlreadyInACall() throws Exception {
        try (CallWorld w = new CallWorld(dir, CallWorld.NO_COOLDOWN, null)) {
            ServerPlayer a = w.player("BusyAda"), b = w.player("BusyBea"), c = w.player("BusyCai");
            w.contacts(id(a), id(b), id(c));
            // Caller c ringing b leaves both of them in one ringing call for the checks that
            // follow.
            w.send(c, new StartPhoneCallPayload(id(b)));
            UUID callId = w.last(c).callId();

            // A third party calling b is refused as busy, and that refusal is still recorded.
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("UNAVAILABLE busy", w.state(a));
            assertEquals("outgoing unavailable", w.history(a));

            // A caller already in a call keeps its current call and state; only the reason changes
            // to already_in_call, and b gets the same with INCOMING.
            w.send(c, new StartPhoneCallPayload(id(a)));
            assertEquals("OUTGOING already_in_call", w.state(c));
            assertEquals(callId, w.last(c).callId());
            w.send(b, new StartPhoneCallPayload(id(a)));
            assertEquals("INCOMING already_in_call", w.state(b));

            int historyBefore = w.phone(a).callHistory().size();
            // An empty group list is refused with the plain unavailable reason, no remote phone
            // and no new history entry.
            w.send(a, new StartGroupPhoneCallPayload(List.of()));
            assertEquals("UNAVAILABLE unavailable", w.state(a));
            assertEquals(PhoneCallUpdatePayload.NO_PHONE, w.last(a).remotePhoneId());
            assertEquals(historyBefore, w.phone(a).callHistory().size());
        }
    }

    @Test
    void serverSwitchCooldownAndPerMinuteLimit() throws Exception {
        // Each world gets its own subdirectory so their files stay apart.
        try (CallWorld w = new CallWorld(dir.resolve("off"), "[communication]\ncallsEnabled = false\n", null)) {
            ServerPlayer a = w.player("SwitchAda"), b = w.player("SwitchBea");
            w.contacts(id(a), id(b));
            w.send(a, new StartPhoneCallPayload(id(b)));
            assertEquals("UNAVAILABLE server_disabled", w.state(a));
        }
        // With the default cooldown a second start right away is rate_limited, even though the
        // first was itself refused as not_contact.
        try (CallWorld w = new CallWorld(dir.resolve("defaults"), null, null)) {
            ServerPlayer a = w.player("CooldownAda");
            w.send(a, new StartPhoneCallPayload(UUID.randomUUID()));
            assertEquals("UNAVAILABLE not_contact", w.state(a));
            w.send(a, new StartPhoneCallPayload(UUID.randomUUID()));
            assertEquals("UNAVAILABLE rate_limited", w.state(a));
        }
        // With the cooldown at 0, four refused starts pass the limiter and the fifth is
        // rate_limited, so refused attempts count toward the per-minute cap of four.
        try (CallWorld w = new CallWorld(dir.resolve("nocooldown"), "[rateLimits]\ncallCooldownSeconds = 0\n", null)) {
            ServerPlayer a = w.player("LimitAda");
            for (int i = 0; i < 4; i++) {
                w.send(a, new StartPhoneCallPayload(UUID.randomUUID()));
                assertEquals("UNAVAILABLE not_contact", w.state(a), "attempt " + (i + 1));
            }
            w.send(a, new StartPhoneCallPayload(UUID.randomUUID()));
            assertEquals("UNAVAILABLE rate_limited", w.state(a));
        }
    }
}
