/*
 * Drives the chip and phone case items through their use action on players in a test ServerWorld.
 * It checks what the item stacks hold afterwards, the message the player last received, and the
 * phone record in SmartphoneSavedData. The helpers put a stack in a hand, fire use for that hand,
 * and read the last chat message. The expected text is built from the same translation key prefix,
 * so the assertions compare resolved strings. Each test reuses its stacks and players from step to
 * step, so the order of steps matters: later checks depend on what earlier uses consumed, bound or
 * returned.
 */
package com.jalvoto.smartphones.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.registry.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhoneItemsTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final InteractionHand OFF = InteractionHand.OFF_HAND;
    @TempDir Path dir;

    /**
     * The same stack object is returned, so counts and tags can be checked on it after the item
     * changes them.
     */
    private static ItemStack hold(ServerPlayer player, InteractionHand hand, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        player.m_21008_(hand, stack);
        return stack;
    }

    /**
     * Calls use on the item in the given hand with the player's own level, as a real use would.
     */
    private static void use(ServerPlayer player, InteractionHand hand) {
        player.m_21120_(hand).m_41720_().m_7203_(player.m_9236_(), player, hand);
    }

    private static String lastMessage(ServerWorld world, ServerPlayer player) {
        return world.messages(player).get(world.messages(player).size() - 1);
    }

    /**
     * Builds a translatable component for a key under message.jalvoto_smartphones. and resolves it
     * to a string, with any arguments filled in.
     */
    private static String text(String key, Object... args) {
        return Component.m_237110_("message.jalvoto_smartphones." + key, args).getString();
    }

    @Test
    void chipBindsToItsFirstUserAndInstallsOnlyIntoAnUnboundOffHandPhone() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer ana = world.join("ChipAna");
            ServerPlayer bob = world.join("ChipBob");
            ItemStack chip = hold(ana, MAIN, ModItems.CHIP.get(), 1);
            // The first use binds the chip to whoever uses it and creates that player's phone
            // record.
            use(ana, MAIN);
            assertEquals(ana.m_20148_(), PhoneIdentity.ownerId(chip));
            assertEquals("ChipAna", PhoneIdentity.ownerName(chip));
            assertEquals(text("chip.registered"), lastMessage(world, ana));
            PhoneData claimed = SmartphoneSavedData.get(world.server).phone(ana.m_20148_());
            assertEquals(ana.m_20148_(), claimed.phoneOwnerId());
            assertEquals("ChipAna", claimed.minecraftName());
            // A second use with no phone in the off hand only tells the player to hold one.
            use(ana, MAIN);
            assertEquals(text("chip.hold_phone_offhand"), lastMessage(world, ana));

            // Ana's chip in Bob's hand is refused and his phone stays unbound.
            bob.m_21008_(MAIN, chip.m_41777_());
            ItemStack bobPhone = hold(bob, OFF, ModItems.SMARTPHONE.get(), 1);
            use(bob, MAIN);
            assertEquals(text("chip.belongs_to_other"), lastMessage(world, bob));
            assertNull(PhoneIdentity.ownerId(bobPhone));

            ItemStack taken = hold(ana, OFF, ModItems.SMARTPHONE.get(), 1);
            UUID stranger = UUID.randomUUID();
            // This phone is bound to someone else first, to test that an installed chip is never
            // replaced.
            PhoneIdentity.bindPhone(taken, stranger, "Stranger");
            use(ana, MAIN);
            assertEquals(text("phone.already_has_chip"), lastMessage(world, ana));
            assertEquals(stranger, PhoneIdentity.ownerId(taken));
            // Because the install was refused, the chip was not used up.
            assertEquals(1, chip.m_41613_());

            // This replaces the stranger's phone in Ana's off hand with a new, unbound one.
            ItemStack phone = hold(ana, OFF, ModItems.SMARTPHONE.get(), 1);
            use(ana, MAIN);
            assertEquals(ana.m_20148_(), PhoneIdentity.ownerId(phone));
            assertEquals("ChipAna", PhoneIdentity.ownerName(phone));
            assertNotNull(PhoneIdentity.deviceId(phone));
            // Installing also gives the phone a device id and a full battery.
            assertEquals(PhoneBattery.MAX_UNITS, phone.m_41783_().m_128451_("JalvotoBatteryUnits"));
            assertTrue(ana.m_21120_(MAIN).m_41619_(), "the chip is used up");
            assertEquals(text("chip.installed", "ChipAna"), lastMessage(world, ana));

            // In creative a new chip registers and installs in one use and is kept.
            bob.m_150110_().f_35937_ = true;
            ItemStack bobChip = hold(bob, MAIN, ModItems.CHIP.get(), 1);
            use(bob, MAIN);
            assertEquals(bob.m_20148_(), PhoneIdentity.ownerId(bobPhone));
            // In creative the chip is not used up.
            assertEquals(1, bobChip.m_41613_());
        }
    }

    @Test
    void caseSetsModelDataAndReturnsTheOldCaseToHandInventoryOrGround() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer dan = world.join("CaseDan");
            hold(dan, MAIN, ModItems.PHONE_CASE_BLACK.get(), 1);
            use(dan, MAIN);
            // With no phone in the off hand the case is refused and the stack keeps its single
            // item.
            assertEquals(text("phone_case.hold_phone"), lastMessage(world, dan));
            assertEquals(1, dan.m_21120_(MAIN).m_41613_());

            ItemStack phone = hold(dan, OFF, ModItems.SMARTPHONE.get(), 1);
            use(dan, MAIN);
            // The black case sets CustomModelData to 1, and with no earlier case there is nothing
            // to hand back.
            assertEquals(1, phone.m_41783_().m_128451_("CustomModelData"));
            assertTrue(dan.m_21120_(MAIN).m_41619_(), "no earlier case to return");

            // The last blue case is used up, so the black one comes back into that hand.
            hold(dan, MAIN, ModItems.PHONE_CASE_BLUE.get(), 1);
            use(dan, MAIN);
            assertEquals(2, phone.m_41783_().m_128451_("CustomModelData"));
            // The single blue case is used up, so the black case goes back into the emptied main
            // hand.
            assertTrue(dan.m_21120_(MAIN).m_150930_(ModItems.PHONE_CASE_BLACK.get()));

            // The hand still holds red cases, so the blue one goes into the inventory.
            ItemStack reds = hold(dan, MAIN, ModItems.PHONE_CASE_RED.get(), 3);
            use(dan, MAIN);
            // The red case sets 16, and one of the three reds is used up.
            assertEquals(16, phone.m_41783_().m_128451_("CustomModelData"));
            assertEquals(2, reds.m_41613_());
            assertTrue(dan.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.PHONE_CASE_BLUE.get())));
            use(dan, MAIN);
            // Applying the same colour again is refused and uses up no case.
            assertEquals(text("phone_case.already_applied"), lastMessage(world, dan));
            assertEquals(2, reds.m_41613_());

            // With a full inventory the red case is dropped on the ground.
            for (int slot = 1; slot < dan.m_150109_().f_35974_.size(); slot++)
                dan.m_150109_().f_35974_.set(slot, new ItemStack(ModItems.SMARTPHONE.get()));
            // Two cyan cases leave one in hand after the use, so the red case cannot go back into
            // the hand either.
            hold(dan, MAIN, ModItems.PHONE_CASE_CYAN.get(), 2);
            use(dan, MAIN);
            // The cyan case sets 13, and the displaced red case is found among the level's
            // entities as a dropped item.
            assertEquals(13, phone.m_41783_().m_128451_("CustomModelData"));
            assertTrue(dan.m_9236_().entities().stream().anyMatch(e -> e instanceof ItemEntity item
                    && item.getItem().m_150930_(ModItems.PHONE_CASE_RED.get())));

            // The phone may be in the main hand; in creative the case is kept and nothing returned.
            ServerPlayer eve = world.join("CaseEve");
            eve.m_150110_().f_35937_ = true;
            ItemStack evePhone = hold(eve, MAIN, ModItems.SMARTPHONE.get(), 1);
            // Starting from a value of 5 means a case is already on the phone when Eve applies
            // hers.
            evePhone.m_41784_().m_128405_("CustomModelData", 5);
            ItemStack pink = hold(eve, OFF, ModItems.PHONE_CASE_PINK.get(), 1);
            // The case is in the off hand this time and the phone is in the main hand, so use is
            // fired for the off hand.
            use(eve, OFF);
            assertEquals(3, evePhone.m_41783_().m_128451_("CustomModelData"));
            assertEquals(1, pink.m_41613_());
            // Pink sets 3, the pink case is kept, and no white case is added to the inventory, so
            // nothing is handed back in creative.
            assertTrue(eve.m_150109_().f_35974_.stream().noneMatch(s -> s.m_150930_(ModItems.PHONE_CASE_WHITE.get())));
        }
    }
}
