/*
 * Implements a one-slot dock that accepts only smartphones and, on the server, charges the docked
 * phone by 1% each time a powered interval completes. serverTick drives the charging: it ties
 * progress to the docked phone's device id, pauses while there is no redstone signal, resets when
 * the phone is full or removed, and lengthens the interval above the top-off threshold. A
 * read-only ContainerData feeds battery, power, occupancy and interval values to ChargingDockMenu.
 * The saved tag holds the item, the owner and the tick count, and the device id is rebuilt from
 * the item on load.
 */
package com.jalvoto.smartphones.block.entity;

import com.jalvoto.smartphones.battery.PhoneBatteryConfig;
import com.jalvoto.smartphones.item.PhoneBattery;
import com.jalvoto.smartphones.item.PhoneIdentity;
import com.jalvoto.smartphones.menu.ChargingDockMenu;
import com.jalvoto.smartphones.registry.ModBlockEntities;
import com.jalvoto.smartphones.registry.ModItems;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Server-side dock inventory that charges a matching phone. */
public final class ChargingDockBlockEntity extends BaseContainerBlockEntity {
    /**
     * Always holds exactly one slot, filled with the empty stack when nothing is docked.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /**
     * Null means unowned, and canAccess then lets anyone in.
     */
    private UUID owner;
    /**
     * Counts powered ticks toward the next 1%. It resets after each step, when the phone changes,
     * and when charging stops.
     */
    private int chargeTicks;
    /**
     * Device id of the phone that chargeTicks belongs to, or null while the slot is empty.
     */
    private UUID progressDevice;
    /**
     * Every value is computed when it is read. Index 0 is the battery percent (0 when empty), 1 is
     * the same power check serverTick uses, 2 is 1 when a phone is docked, and 3 is the base
     * charge interval.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> items.get(0).m_41619_() ? 0 : PhoneBattery.percent(items.get(0));
                case 1 -> f_58857_ != null && f_58857_.m_276867_(f_58858_) ? 1 : 0;
                case 2 -> items.get(0).m_41619_() ? 0 : 1;
                case 3 -> PhoneBatteryConfig.chargeIntervalTicks();
                default -> 0;
            };
        }

        // Writes are ignored because every value is derived from live dock state.
        @Override
        public void m_8050_(int index, int value) {}

        @Override
        public int m_6499_() {
            return 4;
        }
    };

    public ChargingDockBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHARGING_DOCK.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ChargingDockBlockEntity dock) {
        ItemStack phone = dock.items.get(0);
        UUID currentDevice = phone.m_41619_() ? null : PhoneIdentity.deviceId(phone);
        // Objects.equals treats two nulls as equal, so an empty dock does not keep resetting,
        // while swapping phones stops the new phone inheriting the old one's partial interval.
        if (!Objects.equals(currentDevice, dock.progressDevice)) {
            dock.chargeTicks = 0;
            dock.progressDevice = currentDevice;
            dock.markChargeProgressDirty();
        }
        // Clearing only a nonzero counter avoids marking the entity changed on every idle tick.
        if (phone.m_41619_() || !phone.m_150930_(ModItems.SMARTPHONE.get()) || !PhoneBatteryConfig.enabled() || PhoneBattery.isFull(phone)) {
            if (dock.chargeTicks != 0) {
                dock.chargeTicks = 0;
                dock.markChargeProgressDirty();
            }
            return;
        }
        // Charging only runs while the dock receives a redstone signal.
        if (!level.m_276867_(pos)) return;
        // Losing power returns above before this point, so progress pauses rather than resets.
        dock.chargeTicks++;
        // Saves progress once per 20 powered ticks instead of on every tick.
        if (dock.chargeTicks % 20 == 0) dock.markChargeProgressDirty();
        // With defaults, a phone at 85% meets the 80% threshold and needs 50 × 2 = 100 ticks,
        // while one at 40% needs 50.
        int requiredTicks = PhoneBatteryConfig.chargeIntervalTicks()
                * (PhoneBattery.percent(phone) >= PhoneBatteryConfig.topOffStartPercent()
                ? PhoneBatteryConfig.topOffMultiplier() : 1);
        if (dock.chargeTicks < requiredTicks) return;
        // Resetting before the charge attempt means a failed charge still restarts the interval.
        dock.chargeTicks = 0;
        int oldPercent = PhoneBattery.percent(phone);
        // 100 battery units is 1%, matching the unit scale in the battery config; progress and the
        // full notice follow only when charge reports success.
        if (PhoneBattery.charge(phone, 100)) {
            int newPercent = PhoneBattery.percent(phone);
            dock.setChargeProgressChanged(oldPercent, newPercent);
            if (newPercent >= 100) dock.notifyFullCharge(phone);
        }
    }

    /**
     * Used for tick-driven progress: device changes, resets and every 20 powered ticks.
     */
    private void markChargeProgressDirty() {
        // Saves the progress without sending a block update.
        super.m_6596_();
    }

    /**
     * The message goes only to the phone's owner when that player is online on this server;
     * otherwise nothing is sent.
     */
    private void notifyFullCharge(ItemStack phone) {
        if (f_58857_ == null || f_58857_.m_7654_() == null) return;
        UUID phoneOwner = PhoneIdentity.ownerId(phone);
        if (phoneOwner == null) return; // Only the owner receives the private message.
        ServerPlayer player = f_58857_.m_7654_().m_6846_().m_11259_(phoneOwner);
        if (player != null) {
            player.m_5661_(Component.m_237115_("message.jalvoto_smartphones.battery.full"), true);
        }
    }

    /**
     * Every step is saved, but a block update is sent only at 100%, not once per percent.
     */
    private void setChargeProgressChanged(int oldPercent, int newPercent) {
        super.m_6596_();
        // Refresh the rendered dock once it reaches 100%.
        if (f_58857_ != null && !f_58857_.m_5776_() && newPercent >= 100) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Goes through the overridden change hook below, so the new owner is both saved and pushed to
     * clients.
     */
    public void setOwner(UUID owner) {
        this.owner = owner;
        m_6596_();
    }

    /**
     * Access is granted when the lock is off, the dock has no owner, the player's id matches the
     * owner, or the player passes m_20310_(2).
     */
    public boolean canAccess(Player player) {
        return !PhoneBatteryConfig.ownerLockedDocks() || owner == null || owner.equals(player.m_20148_())
                || player.m_20310_(2);
    }

    /**
     * Inventory and owner changes route through here, so on the server each one also sends a block
     * update with flag 3.
     */
    @Override
    public void m_6596_() {
        super.m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.jalvoto_smartphones.charging_dock");
    }

    @Override
    public int m_6643_() {
        return 1;
    }

    @Override
    public boolean m_7983_() {
        return items.get(0).m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    /**
     * Marks the entity changed only when something was actually taken out.
     */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack removed = ContainerHelper.m_18969_(items, slot, amount);
        if (!removed.m_41619_()) m_6596_();
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    /**
     * The stack is stored first and then capped at m_6893_, and since the same object is stored,
     * the stored stack is capped too.
     */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    /**
     * Valid only while this entity is still the one at its position and the player passes the
     * m_20275_ check from the block centre against 64.0.
     */
    @Override
    public boolean m_6542_(Player player) {
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_() {
        items.clear();
    }

    /**
     * Only smartphones may be placed, whatever slot index is asked for.
     */
    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return stack.m_150930_(ModItems.SMARTPHONE.get());
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return new ChargingDockMenu(id, inventory, this, data);
    }

    /**
     * progressDevice is not written, because load rebuilds it from the saved phone.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128405_("ChargeTicks", chargeTicks);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh list ensures a tag without items leaves the slot empty instead of keeping the
        // previous stack.
        items = NonNullList.m_122780_(1, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // Negative saved values are clamped to 0 so progress never starts below zero.
        chargeTicks = Math.max(0, tag.m_128451_("ChargeTicks"));
        // Rebuilding the id from the loaded phone makes the next serverTick see the same device,
        // so the loaded ChargeTicks is kept rather than reset.
        progressDevice = items.get(0).m_41619_() ? null : PhoneIdentity.deviceId(items.get(0));
    }
}
