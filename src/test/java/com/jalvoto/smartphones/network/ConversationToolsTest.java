/*
 * Covers the conversation tools around direct messages: reactions, read receipts, pinned
 * conversations, drafts and contact reports. Players become contacts through befriend from
 * DirectMessagesTest. Each message is stored as one PhoneMessage in both players' saved phones, so
 * a change by either side shows in both copies. Results are read from stored PhoneData, the client
 * snapshot JSON, chat messages, or the last report result payload.
 */
package com.jalvoto.smartphones.network;

import static com.jalvoto.smartphones.network.DirectMessagesTest.befriend;
import static com.jalvoto.smartphones.network.DirectMessagesTest.openPhone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.data.ConversationAppearance;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.PhoneMessage;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.network.payload.MarkConversationReadPayload;
import com.jalvoto.smartphones.network.payload.PhoneSnapshotPayload;
import com.jalvoto.smartphones.network.payload.ReactMessagePayload;
import com.jalvoto.smartphones.network.payload.ReportContactPayload;
import com.jalvoto.smartphones.network.payload.ReportResultPayload;
import com.jalvoto.smartphones.network.payload.SaveConversationAppearancePayload;
import com.jalvoto.smartphones.network.payload.SaveMessageDraftPayload;
import com.jalvoto.smartphones.network.payload.SendMessagePayload;
import com.jalvoto.smartphones.network.payload.SetConversationPinnedPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConversationToolsTest {
    @TempDir Path dir;

    @Test
    void reactionsAndReadReceiptsReachBothPhones() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer ana = world.join("ConvAna");
            ServerPlayer bea = world.join("ConvBea");
            // Only Ana holds an opened phone; Bea acts purely through payloads.
            openPhone(ana);
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);
            befriend(world, ana, bea);
            world.send(ana, new SendMessagePayload(bea.m_20148_(), "react to this", 0L));
            PhoneData anaPhone = saved.phone(ana.m_20148_());
            PhoneData beaPhone = saved.phone(bea.m_20148_());
            // The sentAt of the stored copy is the key a reaction must quote to find this message.
            long sentAt = anaPhone.messages().get(0).sentAt();
            assertTrue(anaPhone.messages().get(0).readReceiptEligible());

            // Bea's reaction is written into both copies and pushed to Ana in a new snapshot.
            world.send(bea, new ReactMessagePayload(ana.m_20148_(), sentAt, "heart"));
            assertEquals("heart", anaPhone.messages().get(0).recipientReaction());
            assertEquals("heart", beaPhone.messages().get(0).recipientReaction());
            PhoneSnapshot anaView = new Gson().fromJson(world.last(ana, PhoneSnapshotPayload.TYPE,
                    PhoneSnapshotPayload.STREAM_CODEC).json(), PhoneSnapshot.class);
            assertEquals("heart", anaView.messages().get(0).recipientReaction());
            // After "Heart" the stored reaction is empty again.
            world.send(bea, new ReactMessagePayload(ana.m_20148_(), sentAt, "Heart"));
            assertEquals("", anaPhone.messages().get(0).recipientReaction());
            // A sentAt that matches no message changes nothing.
            world.send(bea, new ReactMessagePayload(ana.m_20148_(), sentAt + 1, "star"));
            assertEquals("", beaPhone.messages().get(0).recipientReaction());

            // Receiving gave Bea one notification; marking the conversation read flags both copies
            // read and clears it.
            assertEquals(1, beaPhone.notifications().size());
            world.send(bea, new MarkConversationReadPayload(ana.m_20148_()));
            assertTrue(anaPhone.messages().get(0).read());
            assertTrue(beaPhone.messages().get(0).read());
            assertTrue(beaPhone.notifications().isEmpty());

            // Receipts need both sides: once Bea turns hers off, new messages are not eligible.
            world.send(bea, new SaveConversationAppearancePayload(new ConversationAppearance("dark", "solid_mint", 0, false)));
            // Eligibility is fixed when the message is sent, after Bea's appearance update, and
            // both phones still hold equal copies.
            world.send(ana, new SendMessagePayload(bea.m_20148_(), "second", 0L));
            PhoneMessage second = anaPhone.messages().get(1);
            assertFalse(second.readReceiptEligible());
            assertEquals(beaPhone.messages().get(1), second);
        }
    }

    @Test
    void pinsStopAtThreeAndDraftsKeepOnlyValidText() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer owner = world.join("PinOwner");
            List<ServerPlayer> friends = List.of(world.join("PinOne"), world.join("PinTwo"),
                    world.join("PinThree"), world.join("PinFour"));
            ServerPlayer stranger = world.join("PinStranger");
            friends.forEach(friend -> befriend(world, owner, friend));
            PhoneData phone = SmartphoneSavedData.get(world.server).phone(owner.m_20148_());

            // Pin requests go out for four contacts and a stranger; only the first three contacts
            // are kept, in pin order, as the fourth passes the limit and the stranger is no
            // contact.
            for (ServerPlayer friend : friends)
                world.send(owner, new SetConversationPinnedPayload(friend.m_20148_(), true));
            world.send(owner, new SetConversationPinnedPayload(stranger.m_20148_(), true));
            assertEquals(friends.subList(0, 3).stream().map(ServerPlayer::m_20148_).toList(), phone.pinnedConversations());
            // Unpinning one frees a place, so the fourth contact can now be pinned.
            world.send(owner, new SetConversationPinnedPayload(friends.get(0).m_20148_(), false));
            world.send(owner, new SetConversationPinnedPayload(friends.get(3).m_20148_(), true));
            assertTrue(phone.isConversationPinned(friends.get(3).m_20148_()));

            ServerPlayer one = friends.get(0);
            // A draft keeps its spaces; one holding a NUL character is refused and leaves the
            // earlier draft, and a draft for a non-contact is ignored.
            world.send(owner, new SaveMessageDraftPayload(one.m_20148_(), " half typed "));
            world.send(owner, new SaveMessageDraftPayload(one.m_20148_(), "nul\0inside"));
            world.send(owner, new SaveMessageDraftPayload(stranger.m_20148_(), "not a contact"));
            assertEquals(Map.of(one.m_20148_(), " half typed "), phone.messageDrafts());
            // An empty draft deletes the entry rather than storing an empty string.
            world.send(owner, new SaveMessageDraftPayload(one.m_20148_(), ""));
            assertTrue(phone.messageDrafts().isEmpty());
        }
    }

    @Test
    void reportsNeedAContactNormaliseTheReasonAndCoolDown() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer reporter = world.join("RepReporter");
            ServerPlayer target = world.join("RepTarget");
            ServerPlayer op = world.join("RepOp");
            // RepOp is made an operator at level 2, so its chat can be checked for the staff
            // notice below.
            world.server.m_6846_().op("RepOp", 2);
            befriend(world, reporter, target);

            // RepOp is not the reporter's contact, so this report is invalid and sends no notice.
            world.send(reporter, new ReportContactPayload(op.m_20148_(), "spam", ""));
            assertEquals("invalid", world.last(reporter, ReportResultPayload.TYPE, ReportResultPayload.STREAM_CODEC).result());
            // The unknown reason weird is filed as other, and the line break in the details does
            // not stop the report; the notice reaches the operator only, never the target.
            world.send(reporter, new ReportContactPayload(target.m_20148_(), "weird", "line\nbreak"));
            assertEquals("submitted", world.last(reporter, ReportResultPayload.TYPE, ReportResultPayload.STREAM_CODEC).result());
            assertEquals(List.of("[Smartphone] RepReporter denunciou RepTarget (other)"), world.messages(op));
            assertTrue(world.messages(target).isEmpty());
            // A second report straight after is rate_limited, and no second notice goes out.
            world.send(reporter, new ReportContactPayload(target.m_20148_(), "scam", ""));
            assertEquals("rate_limited", world.last(reporter, ReportResultPayload.TYPE, ReportResultPayload.STREAM_CODEC).result());
            assertEquals(1, world.messages(op).size());
        }
    }
}
