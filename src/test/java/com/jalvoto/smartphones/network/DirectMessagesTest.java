/*
 * Tests the direct-message send path and the server switches that turn communication off. A
 * SendMessagePayload is answered with a MessageSendResultPayload whose result names the first
 * check that failed, so each step changes one condition and reads the reply. The static openPhone
 * and befriend helpers are shared with ConversationToolsTest.
 */
package com.jalvoto.smartphones.network;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.data.PhoneContact;
import com.jalvoto.smartphones.data.PhoneMessage;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.item.PhoneBattery;
import com.jalvoto.smartphones.item.PhoneIdentity;
import com.jalvoto.smartphones.network.payload.*;
import com.jalvoto.smartphones.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectMessagesTest {
    @TempDir Path dir;

    /** A bound phone in hotbar slot 0, opened as a right-click would. */
    static ItemStack openPhone(ServerPlayer player) {
        ItemStack phone = new ItemStack(ModItems.SMARTPHONE.get());
        PhoneIdentity.bindPhone(phone, player.m_20148_(), player.m_36316_().getName());
        player.m_150109_().m_6836_(0, phone);
        SmartphoneNetwork.openPhone(player, phone);
        // Returns what slot 0 holds after opening; tests change that stack's battery with
        // setUnits.
        return player.m_150109_().m_8020_(0);
    }

    /**
     * Request then accept; both only succeed while the target's privacy allows requests from the
     * sender and no block stands.
     */
    static void befriend(ServerWorld world, ServerPlayer from, ServerPlayer to) {
        world.send(from, new AddContactPayload(to.m_20148_()));
        world.send(to, new RespondContactRequestPayload(from.m_20148_(), true));
    }

    /**
     * Sends the body with 0L as the third field and returns the newest send result.
     */
    private static String send(ServerWorld world, ServerPlayer from, ServerPlayer to, String body) {
        world.send(from, new SendMessagePayload(to.m_20148_(), body, 0L));
        return world.last(from, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC).result();
    }

    @Test
    void sendMessageRunsItsChecksInOrderAndDeliversToBothPhones() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer ana = world.join("DmAna");
            ServerPlayer bea = world.join("DmBea");
            ServerPlayer cid = world.join("DmCid");
            ItemStack anaPhone = openPhone(ana);
            openPhone(bea);
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);

            // Cid is not a contact, so the first check fails before anything is stored.
            assertEquals("not_contact", send(world, ana, cid, "hi"));
            befriend(world, ana, bea);
            // Surrounding spaces are trimmed. The same PhoneMessage is stored on both phones, and
            // Bea gets a saved notification and a popup payload naming Ana.
            assertEquals("sent", send(world, ana, bea, "  hello bea  "));
            PhoneMessage stored = saved.phone(bea.m_20148_()).messages().get(0);
            assertEquals("hello bea", stored.body());
            assertEquals(List.of(stored), saved.phone(ana.m_20148_()).messages());
            assertEquals("hello bea", saved.phone(bea.m_20148_()).notifications().get(0).body());
            DirectMessageNotificationPayload popup = world.last(bea, DirectMessageNotificationPayload.TYPE,
                    DirectMessageNotificationPayload.STREAM_CODEC);
            assertEquals(ana.m_20148_(), popup.senderId());
            assertTrue(popup.showNotification());

            // A block by the recipient refuses the sender with blocked; lifting it lets the
            // privacy checks run again.
            world.send(bea, new SetContactBlockedPayload(ana.m_20148_(), true));
            assertEquals("blocked", send(world, ana, bea, "blocked?"));
            world.send(bea, new SetContactBlockedPayload(ana.m_20148_(), false));
            // The third privacy field sets who may message: nobody refuses Ana, and favorites
            // refuses her until Bea marks her as a favourite.
            world.send(bea, new SaveCommunicationPrivacyPayload("everyone", "contacts", "nobody"));
            assertEquals("not_allowed", send(world, ana, bea, "nobody?"));
            world.send(bea, new SaveCommunicationPrivacyPayload("everyone", "contacts", "favorites"));
            assertEquals("not_allowed", send(world, ana, bea, "favorites?"));
            world.send(bea, new SetContactFavoritePayload(ana.m_20148_(), true));
            assertEquals("sent", send(world, ana, bea, "as a favourite"));

            // Denying network to the sender's messages app refuses the send; the grant right after
            // restores it.
            world.send(ana, new SetAppPermissionPayload("messages", "network", false));
            assertEquals("permission_denied", send(world, ana, bea, "no network"));
            world.send(ana, new SetAppPermissionPayload("messages", "network", true));
            // With the stack at 5 units the send is refused as battery_empty; only two bodies ever
            // reached Bea.
            PhoneBattery.setUnits(anaPhone, 5);
            assertEquals("battery_empty", send(world, ana, bea, "flat"));
            assertEquals(2, saved.phone(bea.m_20148_()).messages().size());
            // Eight attempts per ten seconds, refused ones included.
            PhoneBattery.setUnits(anaPhone, PhoneBattery.MAX_UNITS);
            // Counting from the not_contact attempt, this is Ana's ninth send in the window, so it
            // is refused even with a full battery.
            assertEquals("rate_limited", send(world, ana, bea, "ninth"));
        }
    }

    @Test
    void oneSidedContactIsRepairedUnlessTheRecipientRemovedTheSender() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer dan = world.join("DmDan");
            ServerPlayer eve = world.join("DmEve");
            ServerPlayer fay = world.join("DmFay");
            openPhone(dan);
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);
            // A legacy one-sided contact: Dan lists Eve, Eve never listed Dan.
            saved.mutate(dan.m_20148_(), data -> data.addContact(new PhoneContact(eve.m_20148_(), "Eve")));
            // Sending over the one-sided contact adds Dan to Eve's list, so both sides are
            // contacts again.
            assertEquals("sent", send(world, dan, eve, "remember me?"));
            assertEquals(dan.m_20148_(), saved.phone(eve.m_20148_()).contacts().get(0).id());

            befriend(world, dan, fay);
            // Fay removed Dan herself, so his send is not_contact and her list is not repaired.
            world.send(fay, new RemoveContactPayload(dan.m_20148_()));
            assertEquals("not_contact", send(world, dan, fay, "still there?"));
            assertTrue(saved.phone(fay.m_20148_()).contacts().isEmpty());

            // A blank body is dropped without a reply (the codec already refuses over 512).
            int replies = world.received(dan, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC).size();
            world.send(dan, new SendMessagePayload(eve.m_20148_(), "   ", 0L));
            assertEquals(replies, world.received(dan, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC).size());
        }
    }

    @Test
    void serverSwitchesRefuseFirst() throws Exception {
        Files.createDirectories(dir.resolve("serverconfig"));
        // Written before the world is built; all three communication switches are off.
        Files.writeString(dir.resolve("serverconfig/jalvoto-smartphones-security.toml"), """
                [communication]
                messagesEnabled = false
                contactRequestsEnabled = false
                reportsEnabled = false
                """);
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer gil = world.join("DmGil");
            ServerPlayer hal = world.join("DmHal");
            // With messages off, the send is refused as server_disabled, even though Gil and Hal
            // are strangers with no phones.
            assertEquals("server_disabled", send(world, gil, hal, "hi"));
            world.send(gil, new AddContactPayload(hal.m_20148_()));
            assertEquals("server_disabled",
                    world.last(gil, ContactAddResultPayload.TYPE, ContactAddResultPayload.STREAM_CODEC).result());
            // Reports answer with a different word, disabled, and the random target is refused by
            // the switch.
            world.send(gil, new ReportContactPayload(UUID.randomUUID(), "spam", ""));
            assertEquals("disabled", world.last(gil, ReportResultPayload.TYPE, ReportResultPayload.STREAM_CODEC).result());
        }
    }
}
