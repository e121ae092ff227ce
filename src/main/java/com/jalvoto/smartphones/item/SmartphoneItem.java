/*
 * Defines the phone item: using it on the server opens the phone once an owner chip is set and the
 * battery has charge, and the tooltip shows owner, number, battery and case colour. Each inventory
 * tick may drain battery, once per second per device at a phase-offset tick. A shared static map
 * records the last drained second per device id. After a drain, SmartphoneNetwork gets the new
 * state and the before/after percentages.
 */
package com.jalvoto.smartphones.item;

import com.jalvoto.smartphones.battery.PhoneBatteryConfig;
import com.jalvoto.smartphones.call.PhoneCallManager;
import com.jalvoto.smartphones.network.SmartphoneNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class SmartphoneItem extends Item {
    /**
     * Last elapsed second in which each device id was drained, shared by every phone stack;
     * alreadyProcessed prunes it once it passes 4096 entries.
     */
    private static final Map<UUID, Long> LAST_DEVICE_DRAIN_SECOND = new HashMap<>();

    public SmartphoneItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // True only when the slot changed or the stacks differ in m_41720_; other changes to the
        // same stack give no animation.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            // Checks run in order: a missing owner chip is reported first, then an empty battery
            // when battery is enabled, and only then is the phone opened.
            if (PhoneIdentity.ownerId(stack) == null) {
                serverPlayer.m_5661_(Component.m_237115_("message.jalvoto_smartphones.phone.needs_chip"), true);
            } else if (PhoneBatteryConfig.enabled() && PhoneBattery.isEmpty(stack)) {
                serverPlayer.m_5661_(Component.m_237115_("message.jalvoto_smartphones.battery.empty"), true);
            } else {
                SmartphoneNetwork.openPhone(serverPlayer, stack);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        var owner = PhoneIdentity.ownerId(stack);
        if (owner == null) {
            tooltip.add(Component.m_237115_("tooltip.jalvoto_smartphones.phone.no_chip").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237110_("tooltip.jalvoto_smartphones.phone.owner", PhoneIdentity.ownerName(stack)).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237110_("tooltip.jalvoto_smartphones.phone.number", PhoneIdentity.phoneNumber(owner)).m_130940_(ChatFormatting.DARK_GRAY));
            // Colour by charge: 10 or below is red, 11 to 20 gold, above 20 green, so 15 percent
            // shows gold.
            tooltip.add(Component.m_237110_("tooltip.jalvoto_smartphones.phone.battery", PhoneBattery.percent(stack)).m_130940_(
                    PhoneBattery.percent(stack) <= 10 ? ChatFormatting.RED : PhoneBattery.percent(stack) <= 20 ? ChatFormatting.GOLD : ChatFormatting.GREEN
            ));
        }
        // Values outside 1 to 16 get no colour from caseColor and add no case line.
        var caseColor = caseColor(stack.m_41784_().m_128451_("CustomModelData"));
        if (caseColor != null) {
            tooltip.add(Component.m_237110_("tooltip.jalvoto_smartphones.phone.case", Component.m_237115_("item.jalvoto_smartphones.phone_case_" + caseColor)).m_130940_(ChatFormatting.GRAY));
        }
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        // Drains only for a ServerPlayer holding an owned phone with charge left, with battery
        // enabled; skipped when creativeInfinite is set and m_7500_ holds for the player.
        if (level.m_5776_() || !(entity instanceof ServerPlayer player)
                || !PhoneBatteryConfig.enabled() || PhoneIdentity.ownerId(stack) == null
                || PhoneBattery.isEmpty(stack) || (PhoneBatteryConfig.creativeInfinite() && player.m_7500_())) return;

        var owner = PhoneIdentity.ownerId(stack);
        var deviceId = PhoneIdentity.deviceId(stack);
        // Without a device id the phase comes from the slot: slot 3 gives 51, which lands on tick
        // 11 of every 20.
        int phase = deviceId == null ? slotId * 17 : deviceId.hashCode();
        long gameTime = player.m_20194_().m_129921_();
        // Each device is processed once per second, on a tick offset derived from its phase
        if (Math.floorMod(gameTime, 20L) != Math.floorMod(phase, 20)) return;
        // Game time 1234 with phase 14 passes the check above (1234 mod 20 = 14) and gives second
        // 61.
        long elapsedSecond = Math.floorDiv(gameTime, 20L);
        // A device id already drained this second stops here, for example when two stacks carry
        // the same id.
        if (deviceId != null && alreadyProcessed(deviceId, elapsedSecond)) return;
        int before = PhoneBattery.percent(stack);
        // Units add up from standby, an open session and a connected call, each scheduled from the
        // same second with its own interval and phase offset (0, 7, 13).
        int units = BatteryEstimator.scheduledUnits(elapsedSecond, PhoneBatteryConfig.standbySeconds(), phase);
        // Battery saver doubles the screen interval: 30 configured seconds become 60.
        int displayInterval = PhoneBatteryConfig.screenSeconds() * (PhoneBattery.saverActive(stack) ? 2 : 1);
        if (SmartphoneNetwork.isPhoneSessionActive(player, owner)) {
            units += BatteryEstimator.scheduledUnits(elapsedSecond, displayInterval, phase + 7);
        }
        if (PhoneCallManager.get().isConnected(owner)) {
            units += BatteryEstimator.scheduledUnits(elapsedSecond, PhoneBatteryConfig.callSeconds(), phase + 13);
        }
        if (units <= 0 || !PhoneBattery.consume(stack, units)) return;

        int after = PhoneBattery.percent(stack);
        // The state packet goes out only during a physical phone session, but transitions are
        // always reported.
        if (SmartphoneNetwork.isPhysicalPhoneSessionActive(player, stack)) {
            SmartphoneNetwork.sendBatteryState(player, stack, false);
        }
        SmartphoneNetwork.handleBatteryTransition(player, stack, before, after);
    }

    private static boolean alreadyProcessed(UUID deviceId, long elapsedSecond) {
        // Recording this second before the sweep means the current entry is never removed by it.
        var previous = LAST_DEVICE_DRAIN_SECOND.put(deviceId, elapsedSecond);
        // The sweep runs only above 4096 entries, on seconds divisible by 300: at second 3000 it
        // removes values below 2400 or above 3060.
        if (LAST_DEVICE_DRAIN_SECOND.size() > 4096 && Math.floorMod(elapsedSecond, 300L) == 0L) {
            long expiry = elapsedSecond - 600L;
            LAST_DEVICE_DRAIN_SECOND.entrySet().removeIf(entry ->
                    entry.getValue() < expiry || entry.getValue() > elapsedSecond + 60L);
        }
        // True only for a repeat within the exact same second; a first sighting or an older second
        // gives false.
        return previous != null && previous == elapsedSecond;
    }

    /**
     * Maps CustomModelData 1 to 16 to the colour suffix of a phone case translation key; any other
     * value, including 0, gives null.
     */
    private static String caseColor(int modelData) {
        return switch (modelData) {
            case 1 -> "black";
            case 2 -> "blue";
            case 3 -> "pink";
            case 4 -> "green";
            case 5 -> "white";
            case 6 -> "orange";
            case 7 -> "magenta";
            case 8 -> "light_blue";
            case 9 -> "yellow";
            case 10 -> "lime";
            case 11 -> "gray";
            case 12 -> "light_gray";
            case 13 -> "cyan";
            case 14 -> "purple";
            case 15 -> "brown";
            case 16 -> "red";
            default -> null;
        };
    }
}
