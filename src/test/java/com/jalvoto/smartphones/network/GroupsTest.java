/*
 * Drives the group handlers end to end through a ServerWorld. Each test joins players, makes them
 * contacts with befriend, sends payloads as a client would, and then checks either the replies
 * ServerWorld captured or the state in SmartphoneSavedData. The create helper pairs a
 * CreateGroupPayload with the newest CreateGroupResultPayload sent back to the creator, so it
 * expects that reply to exist as soon as send returns. The tests cover creation limits, who may
 * add, remove and promote members, ownership passing on leave, and message fan-out with its rate
 * and storage caps.
 */
package com.jalvoto.smartphones.network;

import static com.jalvoto.smartphones.network.DirectMessagesTest.befriend;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.data.GroupNotificationSettings;
import com.jalvoto.smartphones.data.PhoneContact;
import com.jalvoto.smartphones.data.PhoneGroup;
import com.jalvoto.smartphones.data.PhoneGroupMessage;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.network.payload.*;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupsTest {
    /**
     * JUnit gives each test method a fresh directory, which ServerWorld uses as the server root,
     * so saved groups and phones never carry over between tests.
     */
    @TempDir Path dir;

    /**
     * Sends the request as creator and returns the newest creation reply that creator has
     * received, which is the one to this request.
     */
    private static CreateGroupResultPayload create(ServerWorld world, ServerPlayer creator, String name, List<UUID> members) {
        world.send(creator, new CreateGroupPayload(name, members));
        return world.last(creator, CreateGroupResultPayload.TYPE, CreateGroupResultPayload.STREAM_CODEC);
    }

    /**
     * Reduces members to their ids so that membership and its order can be compared as plain UUID
     * lists.
     */
    private static List<UUID> ids(List<PhoneContact> members) {
        return members.stream().map(PhoneContact::id).toList();
    }

    @Test
    void createKeepsTheCreatorsContactsUpToSixteenWithinItsLimits() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer creator = world.join("GrpCreator");
            ServerPlayer stranger = world.join("GrpStranger");
            List<UUID> friends = new ArrayList<>();
            // Seventeen friends are one more than the sixteen members a group holds, even before
            // the creator takes a place.
            for (int i = 0; i < 17; i++) {
                ServerPlayer friend = world.join("GrpFriend" + i);
                befriend(world, friend, creator);
                friends.add(friend.m_20148_());
            }
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);

            // A name that is blank after trimming, or that contains a tab, is answered with
            // invalid_name.
            assertEquals("invalid_name", create(world, creator, "   ", friends).result());
            assertEquals("invalid_name", create(world, creator, "tab\there", friends).result());
            // Trace: the stranger is not the creator's contact and is dropped, and the repeated
            // friends.get(0) is kept only once. Of the 17 friends, only the first 15 fit beside
            // the creator, which makes 16 members kept in request order.
            List<UUID> requested = new ArrayList<>(List.of(stranger.m_20148_(), friends.get(0)));
            requested.addAll(friends);
            CreateGroupResultPayload created = create(world, creator, " Crew ", requested);
            assertEquals("created", created.result());
            PhoneGroup group = saved.group(created.groupId());
            // The stored name is trimmed, so " Crew " becomes "Crew", while the creator becomes
            // both owner and first member.
            assertEquals("Crew", group.name());
            assertEquals(creator.m_20148_(), group.owner());
            List<UUID> expected = new ArrayList<>(List.of(creator.m_20148_()));
            expected.addAll(friends.subList(0, 15));
            assertEquals(expected, ids(group.members()));

            // After Crew, two more creations succeed and the one after them is rate_limited, so
            // rapid creations are capped in this window.
            assertEquals("created", create(world, creator, "Two", List.of()).result());
            assertEquals("created", create(world, creator, "Three", List.of()).result());
            assertEquals("rate_limited", create(world, creator, "Four", List.of()).result());
            // Membership in 64 groups (owned or not) stops a player creating another.
            ServerPlayer busy = world.join("GrpBusy");
            // Busy's memberships are made directly through saved.createGroup with a fresh random
            // UUID each time, which bypasses the handler and its rate limit and leaves Busy as the
            // only member of 64 groups.
            List<PhoneContact> alone = List.of(new PhoneContact(busy.m_20148_(), "Busy"));
            for (int i = 0; i < 64; i++) saved.createGroup(UUID.randomUUID(), "g" + i, alone);
            // Busy has sent no creation request before this one, so the refusal is limit_reached
            // rather than rate_limited.
            assertEquals("limit_reached", create(world, busy, "One more", List.of()).result());
        }
    }

    @Test
    void managersAddAndRemoveOwnerNamesModeratorsAndOwnershipPassesOnLeave() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer owner = world.join("MgrOwner"), mia = world.join("MgrMia"), ned = world.join("MgrNed");
            ServerPlayer xen = world.join("MgrXen"), yul = world.join("MgrYul");
            // The owner is a contact of mia, ned and xen, but yul is a contact only of ned.
            for (ServerPlayer member : List.of(mia, ned, xen)) befriend(world, owner, member);
            befriend(world, ned, yul);
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);
            // The group starts as owner, mia and ned, in that order.
            UUID id = create(world, owner, "Team", List.of(mia.m_20148_(), ned.m_20148_())).groupId();
            PhoneGroup group = saved.group(id);

            // Ned is a plain member, so his add is ignored. The owner's add of yul fails as well,
            // yul being ned's contact and not the owner's, while xen, the owner's contact, is
            // appended at the end.
            world.send(ned, new AddGroupMemberPayload(id, yul.m_20148_()));
            world.send(owner, new AddGroupMemberPayload(id, yul.m_20148_()));
            world.send(owner, new AddGroupMemberPayload(id, xen.m_20148_()));
            assertEquals(List.of(owner.m_20148_(), mia.m_20148_(), ned.m_20148_(), xen.m_20148_()), ids(group.members()));

            // Ned's promotion of mia changes nothing, because only the owner's request below fills
            // the moderator list.
            world.send(ned, new SetGroupModeratorPayload(id, mia.m_20148_(), true));
            assertTrue(group.moderators().isEmpty());
            world.send(owner, new SetGroupModeratorPayload(id, xen.m_20148_(), true));
            assertEquals(List.of(xen.m_20148_()), group.moderators());

            // Ned saves a wallpaper for this group before he is removed. Afterwards his phone
            // reports solid_mint for the group instead of the solid_peach saved here.
            world.send(ned, new SaveGroupWallpaperPayload(id, "solid_peach"));
            // Mia is a plain member and cannot remove ned. Xen, as moderator, cannot remove the
            // owner but does remove the plain member ned.
            world.send(mia, new RemoveGroupMemberPayload(id, ned.m_20148_()));
            assertTrue(group.hasMember(ned.m_20148_()));
            world.send(xen, new RemoveGroupMemberPayload(id, owner.m_20148_()));
            world.send(xen, new RemoveGroupMemberPayload(id, ned.m_20148_()));
            assertFalse(group.hasMember(ned.m_20148_()));
            assertEquals("solid_mint", saved.phone(ned.m_20148_()).groupWallpaper(id));
            assertTrue(group.isOwner(owner.m_20148_()));

            // The owner's place goes to the first moderator even when an earlier member remains,
            // then to the first member; the last one out deletes the group.
            world.send(owner, new LeaveGroupPayload(id));
            // On taking ownership, xen also leaves the moderator list.
            assertEquals(xen.m_20148_(), group.owner());
            assertTrue(group.moderators().isEmpty());
            world.send(xen, new LeaveGroupPayload(id));
            assertEquals(mia.m_20148_(), group.owner());
            world.send(mia, new LeaveGroupPayload(id));
            assertNull(saved.group(id));
        }
    }

    @Test
    void groupMessagesReachEveryOtherMemberAndStayCapped() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer host = world.join("GmHost"), loud = world.join("GmLoud");
            ServerPlayer muted = world.join("GmMuted"), outsider = world.join("GmOutsider");
            // All four players get openPhone, so they differ only in contacts and membership.
            List.of(host, loud, muted, outsider).forEach(DirectMessagesTest::openPhone);
            befriend(world, host, loud);
            befriend(world, host, muted);
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);
            UUID id = create(world, host, "Chat", List.of(loud.m_20148_(), muted.m_20148_())).groupId();
            // With these muted settings, muted below gets no stored notification, and the
            // notification payload it receives has showNotification false.
            world.send(muted, new SaveGroupNotificationSettingsPayload(id, new GroupNotificationSettings(true, true, true)));

            // A non-member gets no MessageSendResultPayload at all, not even a refusal.
            world.send(outsider, new SendGroupMessagePayload(id, "let me in", 0L));
            assertTrue(world.received(outsider, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC).isEmpty());
            world.send(host, new SendGroupMessagePayload(id, "hello all", 0L));
            assertEquals("sent", world.last(host, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC).result());
            assertEquals(List.of("hello all"), saved.group(id).messages().stream().map(PhoneGroupMessage::body).toList());
            // Loud stores the message as a notification and muted stores none. The sender neither
            // stores a notification nor receives a notification payload.
            assertEquals("hello all", saved.phone(loud.m_20148_()).notifications().get(0).body());
            assertTrue(saved.phone(muted.m_20148_()).notifications().isEmpty());
            assertTrue(saved.phone(host.m_20148_()).notifications().isEmpty());
            assertTrue(world.last(loud, GroupMessageNotificationPayload.TYPE, GroupMessageNotificationPayload.STREAM_CODEC).showNotification());
            assertFalse(world.last(muted, GroupMessageNotificationPayload.TYPE, GroupMessageNotificationPayload.STREAM_CODEC).showNotification());
            assertTrue(world.received(host, GroupMessageNotificationPayload.TYPE, GroupMessageNotificationPayload.STREAM_CODEC).isEmpty());

            // Twelve group messages per ten seconds.
            for (int i = 2; i <= 12; i++) world.send(host, new SendGroupMessagePayload(id, "m" + i, 0L));
            world.send(host, new SendGroupMessagePayload(id, "thirteenth", 0L));
            assertEquals("rate_limited", world.last(host, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC).result());
            assertEquals(12, saved.group(id).messages().size());

            // At most 2048 messages are kept, oldest dropped first.
            PhoneGroup group = saved.group(id);
            // addMessage is called directly, so no rate limit applies. Twelve stored plus 2048
            // added make 2060, so the twelve oldest are dropped and bulk0 ends up first among
            // exactly 2048.
            for (int i = 0; i < 2048; i++) group.addMessage(new PhoneGroupMessage(host.m_20148_(), "Host", "bulk" + i, i + 1L));
            assertEquals(2048, group.messages().size());
            assertEquals("bulk0", group.messages().get(0).body());
        }
    }
}
