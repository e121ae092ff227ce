/*
 * Exercises group calls and the ways a call ends before anyone hangs up. Worlds are built with a
 * calls config section where the cap matters, and the act helper sends an action on whatever call
 * the player's last update names, so tests never track call ids by hand. Group tests check the
 * participant cap, invitations and leaving through state strings and the bridge log. The teardown
 * test posts Forge logout and death events, sends a block payload and marks a voice as down in the
 * test bridge, expecting each to end the call for both sides with its own reason.
 */
package com.jalvoto.smartphones.call;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jalvoto.smartphones.data.PhoneContact;
import com.jalvoto.smartphones.data.PhoneGroup;
import com.jalvoto.smartphones.network.SmartphoneNetwork;
import com.jalvoto.smartphones.network.payload.InvitePhoneCallParticipantPayload;
import com.jalvoto.smartphones.network.payload.PhoneCallActionPayload;
import com.jalvoto.smartphones.network.payload.SetContactBlockedPayload;
import com.jalvoto.smartphones.network.payload.StartGroupPhoneCallPayload;
import com.jalvoto.smartphones.network.payload.StartMessageGroupCallPayload;
import com.jalvoto.smartphones.network.payload.StartPhoneCallPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Job 51 and call teardown: group size limit, invitations, leaving, logout, death, blocking, lost voice. */
class PhoneGroupCallTest {
    @TempDir
    Path dir;

    private static UUID id(ServerPlayer player) {
        return player.m_20148_();
    }

    /**
     * The player must already have had an update, since its last update supplies the call id.
     */
    private static void act(CallWorld w, ServerPlayer player, String action) {
        w.send(player, new PhoneCallActionPayload(w.last(player).callId(), action, false));
    }

    @Test
    void groupCallHoldsAtMostTheConfiguredNumberAndOutlivesOneLeaving() throws Exception {
        try (CallWorld w = new CallWorld(dir, CallWorld.NO_COOLDOWN, "[calls]\nmaxGroupCallParticipants = 3\n")) {
            ServerPlayer a = w.player("GroupAda"), b = w.player("GroupBea"), c = w.player("GroupCai"), d = w.player("GroupDan");
            w.contacts(id(a), id(b), id(c), id(d));
            // The list repeats b and includes the caller; with duplicates and the caller folded
            // and the caller counted, a cap of 3 leaves room for b and c only, so d is never rung.
            w.send(a, new StartGroupPhoneCallPayload(List.of(id(b), id(a), id(b), id(c), id(d))));
            assertEquals("OUTGOING ringing", w.state(a));
            assertTrue(w.last(a).groupCall());
            // Three participants: the caller plus b and c.
            assertEquals(3, w.last(a).participants().size());
            assertEquals("INCOMING incoming", w.state(b));
            assertEquals("INCOMING incoming", w.state(c));
            assertNull(w.last(d));
            UUID call = w.last(a).callId();

            act(w, b, "answer");
            act(w, c, "answer");
            assertEquals("CONNECTED connected", w.state(a));
            // The bridge opens with two members when b answers, and c's answer adds one more.
            assertEquals("[open 2, add]", w.bridge.log.toString());
            // Inviting past the cap answers the inviter with group_full and sends d nothing.
            w.send(b, new InvitePhoneCallParticipantPayload(call, id(d)));
            assertEquals("CONNECTED group_full", w.state(b));
            assertNull(w.last(d));

            // c leaving frees a slot; the others stay connected and are told with
            // participant_left.
            act(w, c, "end");
            assertEquals("ENDED ended", w.state(c));
            assertEquals("CONNECTED participant_left", w.state(a));
            assertEquals("CONNECTED participant_left", w.state(b));
            // The same invitation now goes through: d rings with participant_invited and b is told
            // of the invite too.
            w.send(a, new InvitePhoneCallParticipantPayload(call, id(d)));
            assertEquals("INCOMING participant_invited", w.state(d));
            assertEquals("CONNECTED participant_invited", w.state(b));
            act(w, d, "answer");

            // Even the caller leaving keeps the call up for the two still in it.
            act(w, a, "end");
            assertEquals("ENDED ended", w.state(a));
            assertEquals("CONNECTED participant_left", w.state(b));
            assertEquals("CONNECTED participant_left", w.state(d));
            // d leaving leaves b alone, so the call ends for b as well.
            act(w, d, "end");
            assertEquals("ENDED ended", w.state(b));
            // Every member who answered records the call as answered from their own direction.
            assertEquals("outgoing answered", w.history(a));
            assertEquals("incoming answered", w.history(c));
            assertEquals("incoming answered", w.history(d));
        }
    }

    @Test
    void messageGroupCallRingsMembersWithoutContactsButNotBlockers() throws Exception {
        try (CallWorld w = new CallWorld(dir, CallWorld.NO_COOLDOWN, null)) {
            ServerPlayer a = w.player("SquadAda"), b = w.player("SquadBea"), c = w.player("SquadCai"), e = w.player("SquadEve");
            // The group is owned by a and holds a, b and c; e is not a member.
            PhoneGroup group = w.saved().createGroup(id(a), "Squad", List.of(
                    new PhoneContact(id(a), "a"), new PhoneContact(id(b), "b"), new PhoneContact(id(c), "c")));
            // c blocks a, which keeps c from being rung by a's group call.
            w.saved().mutate(id(c), data -> data.setBlocked(id(a), true));

            // A non-member trying to call the group is refused as invalid_group.
            w.send(e, new StartMessageGroupCallPayload(group.id()));
            assertEquals("UNAVAILABLE invalid_group", w.state(e));
            w.send(a, new StartMessageGroupCallPayload(group.id()));
            assertEquals("OUTGOING ringing", w.state(a));
            assertEquals("INCOMING incoming", w.state(b));
            // b was never made a contact yet still rings, and the call is named after the group.
            assertEquals("Squad", w.last(b).callName());
            assertNull(w.last(c));
        }
    }

    @Test
    void logoutDeathBlockingAndLostVoiceEndCalls() throws Exception {
        try (CallWorld w = new CallWorld(dir, CallWorld.NO_COOLDOWN, null)) {
            ServerPlayer a = w.player("EndAda"), b = w.player("EndBea"), c = w.player("EndCai"),
                    d = w.player("EndDan"), e = w.player("EndEve");
            w.contacts(id(a), id(b), id(c), id(d), id(e));

            w.send(a, new StartPhoneCallPayload(id(b)));
            act(w, b, "answer");
            // A phone session is opened for b so the logout can be shown to close it.
            SmartphoneNetwork.openPhone(b, b.m_150109_().m_8020_(0));
            assertTrue(SmartphoneNetwork.isPhoneSessionActive(b, id(b)));
            // The event is posted and b then removed from the player list, so both sides of a
            // logout happen.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(b));
            w.world.server.m_6846_().remove(b);
            assertEquals("ENDED disconnected", w.state(a));
            assertFalse(SmartphoneNetwork.isPhoneSessionActive(b, id(b)));
            // b's history keeps the call as answered even though it ended by disconnect.
            assertEquals("incoming answered", w.history(b));

            w.send(a, new StartPhoneCallPayload(id(c)));
            act(w, c, "answer");
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(c));
            assertEquals("ENDED died", w.state(c));
            assertEquals("ENDED died", w.state(a));

            w.send(a, new StartPhoneCallPayload(id(d)));
            act(w, d, "answer");
            // The caller blocking the other mid-call ends it for both with blocked, and the
            // blocked player then cannot call back.
            w.send(a, new SetContactBlockedPayload(id(d), true));
            assertEquals("ENDED blocked", w.state(a));
            assertEquals("ENDED blocked", w.state(d));
            w.send(d, new StartPhoneCallPayload(id(a)));
            assertEquals("UNAVAILABLE not_contact", w.state(d));

            w.send(a, new StartPhoneCallPayload(id(e)));
            act(w, e, "answer");
            // Marking e's voice as down in the test bridge takes effect on the next server tick.
            w.bridge.down.add(id(e));
            w.world.tick(1);
            assertEquals("ENDED voice_disconnected", w.state(e));
            assertEquals("ENDED voice_disconnected", w.state(a));
        }
    }
}
