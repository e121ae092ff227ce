/*
 * Drives a real charging dock in a server world. The first test writes a battery config before the
 * world opens, then counts ticks to check that charging happens only under redstone power, is
 * slower from the top-off threshold, keeps its progress while unpowered, and sends the full notice
 * once. The second test checks who may open or break a dock and how shift-clicking moves items
 * between the inventory and the dock slot. The place, open and phone helpers build the dock, use
 * it as a player would, and bind phones to an owner.
 */
package com.jalvoto.smartphones.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.item.BatteryEstimator;
import com.jalvoto.smartphones.item.PhoneBattery;
import com.jalvoto.smartphones.item.PhoneIdentity;
import com.jalvoto.smartphones.menu.ChargingDockMenu;
import com.jalvoto.smartphones.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The charging dock (job 10): powered charging with top-off, the full notice, access and shift-click. */
class ChargingDockBlockEntityTest {
    private static final BlockPos POS = new BlockPos(3, 64, 3);
    /**
     * Each test gets a fresh world directory, so configs and docks do not carry over.
     */
    @TempDir
    Path worldDir;

    @Test
    void chargesOnePercentPerIntervalOnlyWhilePoweredAndSlowsForTopOff() throws IOException {
        // The file must exist before ServerWorld is built, because the constructor loads the
        // server configs.
        Path config = Files.createDirectories(worldDir.resolve("serverconfig")).resolve("jalvoto-smartphones-battery.toml");
        // A base step takes 4 ticks, and from 90% a step takes 4 × 3 = 12 ticks.
        Files.writeString(config, "[battery]\ndockBaseChargeIntervalTicksV2 = 4\ndockTopOffStartPercent = 90\ndockTopOffMultiplier = 3\n");
        try (ServerWorld world = new ServerWorld(worldDir)) {
            ServerPlayer owner = world.join("dock_charger");
            ServerLevel level = world.server.m_129783_();
            ChargingDockBlockEntity dock = place(level, owner);
            ItemStack phone = phone(owner);
            PhoneBattery.setUnits(phone, 8850); // 89%
            dock.m_6836_(0, phone);
            ChargingDockMenu menu = (ChargingDockMenu) open(level, owner);
            // 124 ticks at 20 per second is 6.2 seconds, which is reported as 7.
            assertEquals(7, menu.chargeSecondsRemaining(), "1 step of 4 ticks + 10 of 12 ticks = 124 ticks");
            assertEquals(300, BatteryEstimator.chargeSeconds(0, 50), "default dock: five minutes from empty");
            assertEquals(1, BatteryEstimator.chargeSeconds(99, 50, 80, 2, 500), "the current step never counts as done");

            world.tick(30);
            assertEquals(8850, PhoneBattery.units(phone), "no charge without redstone");
            level.setPowered(POS, true);
            // Three powered ticks are not enough. The fourth completes the interval and adds 100
            // units.
            world.tick(3);
            assertEquals(8850, PhoneBattery.units(phone));
            world.tick(1);
            assertEquals(8950, PhoneBattery.units(phone), "+1% after the base interval");
            // The next step is in top-off, so 11 ticks leave the charge unchanged and the 12th
            // adds 100 units.
            world.tick(11);
            assertEquals(8950, PhoneBattery.units(phone), "from 90% a step takes 4 x 3 ticks");
            world.tick(1);
            assertEquals(9050, PhoneBattery.units(phone));

            // Five ticks of progress, then 40 unpowered ticks, then 6 powered ones make 11. The
            // twelfth tick completes the step.
            world.tick(5);
            level.setPowered(POS, false);
            world.tick(40);
            level.setPowered(POS, true);
            world.tick(6);
            assertEquals(9050, PhoneBattery.units(phone), "progress is held while unpowered");
            world.tick(1);
            assertEquals(9150, PhoneBattery.units(phone));

            // One top-off step from 9950 brings the phone to MAX_UNITS.
            PhoneBattery.setUnits(phone, 9950);
            world.tick(12);
            assertEquals(PhoneBattery.MAX_UNITS, PhoneBattery.units(phone));
            String full = Component.m_237115_("message.jalvoto_smartphones.battery.full").getString();
            assertEquals(List.of(full), world.messages(owner));
            world.tick(40);
            // Staying full for 40 more ticks sends no second notice.
            assertEquals(1, world.messages(owner).size(), "told once");
        }
    }

    @Test
    void onlyOwnerOrOperatorsOpenOrBreakItAndShiftClickDocksOnlyPhones() {
        try (ServerWorld world = new ServerWorld(worldDir)) {
            ServerPlayer owner = world.join("dock_owner");
            ServerPlayer stranger = world.join("dock_stranger");
            ServerPlayer operator = world.join("dock_operator");
            // Gives the third player operator level 2.
            world.server.m_6846_().op("dock_operator", 2);
            ServerLevel level = world.server.m_129783_();
            ChargingDockBlockEntity dock = place(level, owner);

            // open returns whatever menu the player has afterwards. A refused use leaves something
            // other than a ChargingDockMenu.
            assertFalse(open(level, stranger) instanceof ChargingDockMenu, "locked to its owner");
            assertFalse(Block.destroyByPlayer(level, POS, stranger));
            // The refused break leaves the same block entity in place.
            assertSame(dock, level.m_7702_(POS));
            assertTrue(open(level, operator) instanceof ChargingDockMenu, "op level 2 passes");
            BlockPos unownedPos = POS.above();
            // Placing with no player gives the dock no owner.
            ModItems.CHARGING_DOCK.get().m_40576_(new BlockPlaceContext(level, null, InteractionHand.MAIN_HAND,
                    new ItemStack(ModItems.CHARGING_DOCK.get()), unownedPos, Direction.NORTH));
            assertTrue(((ChargingDockBlockEntity) level.m_7702_(unownedPos)).canAccess(stranger), "nobody placed it");

            ItemStack first = phone(owner);
            java.util.UUID firstDevice = PhoneIdentity.deviceId(first);
            ItemStack second = phone(owner);
            // Menu slot 0 is the dock, and menu slots 1-3 are inventory slots 9-11.
            owner.m_150109_().m_6836_(9, new ItemStack(Items.f_42416_, 5));
            owner.m_150109_().m_6836_(10, first);
            owner.m_150109_().m_6836_(11, second);
            ChargingDockMenu menu = (ChargingDockMenu) open(level, owner);
            // The dock slot refuses anything that is not a phone.
            assertFalse(menu.m_38853_(0).m_5857_(new ItemStack(Items.f_42416_)));
            menu.m_7648_(owner, 1);                         // iron: inventory -> hotbar, never the dock
            assertTrue(dock.m_7983_());
            // All five iron land in hotbar slot 0.
            assertEquals(5, owner.m_150109_().m_8020_(0).m_41613_());
            menu.m_7648_(owner, 2);
            assertEquals(firstDevice, PhoneIdentity.deviceId(dock.m_8020_(0)));
            assertTrue(menu.hasPhone());
            menu.m_7648_(owner, 3);                         // dock taken: the second phone goes to the hotbar
            assertTrue(owner.m_150109_().m_8020_(11).m_41619_());
            assertEquals(firstDevice, PhoneIdentity.deviceId(dock.m_8020_(0)));
            // Shift-clicking the dock slot sends its phone back to the inventory.
            menu.m_7648_(owner, 0);
            assertTrue(dock.m_7983_(), "the dock's phone goes back to the inventory");
        }
    }

    /**
     * Placing through the item with the owner as placer makes the dock record that owner.
     */
    private static ChargingDockBlockEntity place(ServerLevel level, ServerPlayer owner) {
        ModItems.CHARGING_DOCK.get().m_40576_(new BlockPlaceContext(level, owner, InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.CHARGING_DOCK.get()), POS, Direction.NORTH));
        return (ChargingDockBlockEntity) level.m_7702_(POS);
    }

    private static Object open(ServerLevel level, ServerPlayer player) {
        // Uses the block at POS as if the player clicked its top face with the main hand.
        level.m_8055_(POS).m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(POS, Direction.UP));
        return player.f_36096_;
    }

    private static ItemStack phone(ServerPlayer owner) {
        ItemStack phone = new ItemStack(ModItems.SMARTPHONE.get());
        // Binding gives the phone a device id and ties it to the owner.
        PhoneIdentity.bindPhone(phone, owner.m_20148_(), owner.m_36316_().getName());
        return phone;
    }
}
