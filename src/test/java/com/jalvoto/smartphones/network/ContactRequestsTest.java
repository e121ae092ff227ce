/*
 * Exercises contact search, contact requests and their privacy and block rules through payloads.
 * Replies are read from the last result payload sent to a player, from the JSON snapshot the
 * server pushes, and from the stored PhoneData. Search matches a custom username or a Minecraft
 * name, among online players first and then among stored ones. A request sits in the recipient's
 * contactRequests until answered, and accepting adds each side to the other's contacts.
 */
package com.jalvoto.smartphones.network;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;

import com.google.gson.Gson;
import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.network.payload.*;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContactRequestsTest {
    @TempDir Path dir;

    /**
     * Result string of the newest add-contact reply; every request or answer sends a fresh one, so
     * it is read right after each send.
     */
    private static String addResult(ServerWorld world, ServerPlayer player) {
        return world.last(player, ContactAddResultPayload.TYPE, ContactAddResultPayload.STREAM_CODEC).result();
    }

    /**
     * Sends a search and returns the latest search result payload, the reply to that query.
     */
    private static ContactSearchResultPayload search(ServerWorld world, ServerPlayer player, String query) {
        world.send(player, new SearchContactPayload(query));
        return world.last(player, ContactSearchResultPayload.TYPE, ContactSearchResultPayload.STREAM_CODEC);
    }

    /**
     * The snapshot is JSON inside the payload; decoding it into PhoneSnapshot with Gson shows what
     * the client would render.
     */
    private static PhoneSnapshot snapshot(ServerWorld world, ServerPlayer player) {
        String json = world.last(player, PhoneSnapshotPayload.TYPE, PhoneSnapshotPayload.STREAM_CODEC).json();
        return new Gson().fromJson(json, PhoneSnapshot.class);
    }

    @Test
    void searchFindsUsernamesAndMinecraftNamesOnlineThenStored() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer seeker = world.join("SearchSeeker");
            ServerPlayer target = world.join("SearchTarget");
            // Gives the target a display name and a custom username for the searches below.
            world.send(target, new SaveMessageProfilePayload("Tia", "#tia_01"));

            // Surrounding spaces are trimmed and case is ignored, so "  #TIA_01 " finds #tia_01
            // and returns the stored display name and online status.
            ContactSearchResultPayload byUsername = search(world, seeker, "  #TIA_01 ");
            assertEquals("found", byUsername.result());
            assertEquals(target.m_20148_(), byUsername.playerId());
            assertEquals("Tia", byUsername.name());
            assertEquals("#tia_01", byUsername.username());
            assertEquals("online", byUsername.status());

            // Without '#' the query matches the Minecraft name, again case-insensitively.
            assertEquals(target.m_20148_(), search(world, seeker, "searchtarget").playerId());
            // The online match stored the exact-case name, so the player is found after leaving.
            world.server.m_6846_().remove(target);
            ContactSearchResultPayload stored = search(world, seeker, "SEARCHTARGET");
            assertEquals(target.m_20148_(), stored.playerId());
            assertEquals("offline", stored.status());

            // Malformed queries are refused as invalid_query instead of not_found: two-character
            // names and usernames, a space or punctuation, and a seventeen-character name.
            for (String bad : List.of("#ab", "#has space", "ab", "bad-name!", "seventeen_chars_x"))
                assertEquals("invalid_query", search(world, seeker, bad).result(), bad);
            // A well-formed query with no match is not_found and carries the NO_PLAYER id; a name
            // that never joined is not_found too, as it was never stored.
            ContactSearchResultPayload missing = search(world, seeker, "#nobody_here");
            assertEquals("not_found", missing.result());
            assertEquals(ContactSearchResultPayload.NO_PLAYER, missing.playerId());
            assertEquals("not_found", search(world, seeker, "NeverJoined").result());
        }
    }

    @Test
    void requestResultsAndAcceptingMakesBothSidesContacts() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer ana = world.join("ReqAna");
            ServerPlayer bea = world.join("ReqBea");
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);

            // A random id matches no player, and a player cannot add themselves; neither attempt
            // stores a request.
            world.send(ana, new AddContactPayload(UUID.randomUUID()));
            assertEquals("not_found", addResult(world, ana));
            world.send(ana, new AddContactPayload(ana.m_20148_()));
            assertEquals("not_allowed", addResult(world, ana));

            world.send(ana, new AddContactPayload(bea.m_20148_()));
            assertEquals("request_sent", addResult(world, ana));
            // The request is kept on the recipient's side, and Bea's snapshot shows Ana as
            // pending.
            assertEquals(List.of(ana.m_20148_()), saved.phone(bea.m_20148_()).contactRequests());
            assertEquals(ana.m_20148_(), snapshot(world, bea).contactRequests().get(0).id());
            // A second request while one is pending is refused and not stored twice.
            world.send(ana, new AddContactPayload(bea.m_20148_()));
            assertEquals("already_pending", addResult(world, ana));

            // Accepting empties Bea's request list and makes each player the other's contact, as
            // both snapshots show.
            world.send(bea, new RespondContactRequestPayload(ana.m_20148_(), true));
            assertEquals("accepted", addResult(world, bea));
            assertTrue(saved.phone(bea.m_20148_()).contactRequests().isEmpty());
            assertEquals(bea.m_20148_(), snapshot(world, ana).contacts().get(0).id());
            assertEquals(ana.m_20148_(), snapshot(world, bea).contacts().get(0).id());
            world.send(bea, new AddContactPayload(ana.m_20148_()));
            assertEquals("already_added", addResult(world, bea));
            // Bea removes Ana, who still lists her: Bea's new request reaches Ana, and accepting it
            // makes them contacts again.
            world.send(bea, new RemoveContactPayload(ana.m_20148_()));
            world.send(bea, new AddContactPayload(ana.m_20148_()));
            // Bea's new request lands on Ana's side even though Ana still lists Bea.
            assertEquals(List.of(bea.m_20148_()), saved.phone(ana.m_20148_()).contactRequests());
            world.send(ana, new RespondContactRequestPayload(bea.m_20148_(), true));
            assertEquals(ana.m_20148_(), snapshot(world, bea).contacts().get(0).id());

            // Six attempts a minute, refused ones included; the seventh is refused before any check.
            for (String expected : List.of("not_found", "not_found", "rate_limited")) {
                world.send(ana, new AddContactPayload(UUID.randomUUID()));
                assertEquals(expected, addResult(world, ana));
            }
        }
    }

    @Test
    void privacyAndBlocksRefuseRequestsAndBlockedContactsStay() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer cid = world.join("PrivCid");
            ServerPlayer dan = world.join("PrivDan");
            ServerPlayer eve = world.join("PrivEve");
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);

            // The first privacy field decides who may send contact requests: nobody refuses Cid
            // with not_allowed, and anything lets the request through.
            world.send(dan, new SaveCommunicationPrivacyPayload("nobody", "contacts", "contacts"));
            world.send(cid, new AddContactPayload(dan.m_20148_()));
            assertEquals("not_allowed", addResult(world, cid));
            world.send(dan, new SaveCommunicationPrivacyPayload("anything", "contacts", "contacts"));
            world.send(cid, new AddContactPayload(dan.m_20148_()));
            assertEquals("request_sent", addResult(world, cid));

            // Declining drops the request and adds no one.
            world.send(dan, new RespondContactRequestPayload(cid.m_20148_(), false));
            // The decline is answered to the responder, Dan; Cid gets no contact from it.
            assertEquals("declined", addResult(world, dan));
            assertTrue(saved.phone(dan.m_20148_()).contactRequests().isEmpty());
            assertTrue(saved.phone(cid.m_20148_()).contacts().isEmpty());

            // Blocking needs an existing contact; a blocked contact cannot be removed, and the
            // blocked side's requests are refused.
            world.send(eve, new AddContactPayload(cid.m_20148_()));
            // Eve and Cid become contacts through Eve's request, which Cid accepts.
            world.send(cid, new RespondContactRequestPayload(eve.m_20148_(), true));
            // Dan is not Eve's contact, so blocking him is ignored.
            world.send(eve, new SetContactBlockedPayload(dan.m_20148_(), true));
            assertFalse(saved.phone(eve.m_20148_()).isBlocked(dan.m_20148_()));
            world.send(eve, new SetContactBlockedPayload(cid.m_20148_(), true));
            // While Eve blocks Cid, her removal is refused and Cid stays in her list.
            world.send(eve, new RemoveContactPayload(cid.m_20148_()));
            PhoneData evePhone = saved.phone(eve.m_20148_());
            assertEquals(cid.m_20148_(), evePhone.contacts().get(0).id());
            // After Cid drops Eve, her standing block makes his new request not_allowed.
            world.send(cid, new RemoveContactPayload(eve.m_20148_()));
            world.send(cid, new AddContactPayload(eve.m_20148_()));
            assertEquals("not_allowed", addResult(world, cid));
            // Once the block is lifted, the same removal goes through.
            world.send(eve, new SetContactBlockedPayload(cid.m_20148_(), false));
            world.send(eve, new RemoveContactPayload(cid.m_20148_()));
            assertTrue(evePhone.contacts().isEmpty());

            // A block standing when a pending request is accepted discards it instead.
            world.send(cid, new AddContactPayload(dan.m_20148_()));
            // The block is written straight into saved data after the request was sent, so it is
            // checked at accept time; Dan's request privacy is still anything from above.
            saved.mutate(cid.m_20148_(), data -> data.setBlocked(dan.m_20148_(), true));
            world.send(dan, new RespondContactRequestPayload(cid.m_20148_(), true));
            assertEquals("not_allowed", addResult(world, dan));
            assertTrue(saved.phone(dan.m_20148_()).contactRequests().isEmpty());
            assertTrue(saved.phone(dan.m_20148_()).contacts().isEmpty());
        }
    }
}
