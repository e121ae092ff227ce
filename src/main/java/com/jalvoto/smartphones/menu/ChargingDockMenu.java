/*
 * Server and client menu for the charging dock. It lays out one dock slot and the player's 36
 * inventory slots at fixed screen coordinates. It registers the four synced ContainerData values
 * and exposes them, clamped or as booleans, to the screen. The shift-click logic in m_7648_ routes
 * stacks between the dock, the inventory and the hotbar using the slot ranges below. Remaining
 * charge time is computed on the client from the synced percent and interval plus the battery
 * config.
 */
package com.jalvoto.smartphones.menu;

import com.jalvoto.smartphones.battery.PhoneBatteryConfig;
import com.jalvoto.smartphones.item.BatteryEstimator;
import com.jalvoto.smartphones.item.SmartphoneItem;
import com.jalvoto.smartphones.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the charging dock: the phone slot, the player's inventory and the four values the block
 * entity syncs (0 battery percent, 1 redstone power, 2 phone present, 3 charge interval ticks).
 */
public final class ChargingDockMenu extends AbstractContainerMenu {
    private static final int DATA_COUNT = 4;
    /**
     * Menu slot order: the dock slot, the 27 inventory slots, then the 9 hotbar slots.
     */
    private static final int DOCK_SLOT = 0;
    /**
     * Ranges are end-exclusive: slots 1 to 27 are the inventory, 28 to 36 the hotbar, and SLOT_END
     * 37 is one past the last slot.
     */
    private static final int INVENTORY_START = 1;
    private static final int HOTBAR_START = 28;
    private static final int SLOT_END = 37;

    private final Container dock;
    private final ContainerData data;

    /**
     * Client side, built by the menu type. The slot and the data start empty and are filled by
     * the server's sync.
     */
    public ChargingDockMenu(int containerId, Inventory inventory) {
        // A one-slot container and four zeroed values, matching DATA_COUNT, so the indices read
        // below exist before the first sync.
        this(containerId, inventory, new SimpleContainer(1), new SimpleContainerData(DATA_COUNT));
    }

    public ChargingDockMenu(int containerId, Inventory inventory, Container dock, ContainerData data) {
        super(ModMenus.CHARGING_DOCK.get(), containerId);
        this.dock = dock;
        this.data = data;
        // The phone sits on the pad's recessed face, which ChargingDockScreen centres at (88, 55).
        m_38897_(new Slot(dock, 0, 80, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof SmartphoneItem;
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
        // One pixel inside the 18 px frames the screen draws at 7 + 18c, 157 + 18r and 215.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main grid. Example: row 1, column 2 is
                // inventory index 20 at (44, 176) and menu slot 20.
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 158 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Inventory indices 0 to 8 are the hotbar, so menu slot 28 + c holds inventory index
            // c.
            m_38897_(new Slot(inventory, column, 8 + column * 18, 216));
        }
        // Without this registration the four values would never reach the client, and every getter
        // would stay at 0.
        m_38884_(data);
    }

    /**
     * Shift-click. A phone goes into an empty dock; the dock's phone goes back to the inventory,
     * hotbar first; anything else moves between the inventory and the hotbar.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // The reverse flag fills from slot 36 down, so the hotbar gets the phone before the main
        // inventory.
        if (index == DOCK_SLOT) {
            if (!m_38903_(stack, INVENTORY_START, SLOT_END, true)) return ItemStack.f_41583_;
        } else if (stack.m_41720_() instanceof SmartphoneItem && !f_38839_.get(DOCK_SLOT).m_6657_()) {
            if (!m_38903_(stack, DOCK_SLOT, DOCK_SLOT + 1, false)) return ItemStack.f_41583_;
        } else if (index < HOTBAR_START) {
            if (!m_38903_(stack, HOTBAR_START, SLOT_END, false)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, INVENTORY_START, HOTBAR_START, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // When nothing moved, EMPTY is returned rather than the original stack.
        if (stack.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return original;
    }

    /**
     * The dock's own check (still there, within 8 blocks). The client's placeholder container
     * always passes.
     */
    @Override
    public boolean m_6875_(Player player) {
        return dock.m_6542_(player);
    }

    public int batteryPercent() {
        // Example: a synced 120 reads as 100 and -5 as 0. Before the first sync it reads 0.
        return Math.max(0, Math.min(100, data.m_6413_(0)));
    }

    public boolean powered() {
        return data.m_6413_(1) != 0;
    }

    public boolean hasPhone() {
        return data.m_6413_(2) != 0;
    }

    private int chargeIntervalTicks() {
        return data.m_6413_(3);
    }

    /**
     * Same threshold ChargingDockBlockEntity.serverTick switches to the slower interval at.
     */
    public int topOffStartPercent() {
        return PhoneBatteryConfig.topOffStartPercent();
    }

    /**
     * Time to 100% from the synced percent and interval, with the configured top-off phase.
     * Progress inside the current step is not synced, so it counts from the start of the step.
     */
    public long chargeSecondsRemaining() {
        // With 0 synced as the interval before the first update, the result rests entirely on
        // BatteryEstimator's handling of that case.
        return BatteryEstimator.chargeSeconds(batteryPercent(), chargeIntervalTicks(), topOffStartPercent(),
                PhoneBatteryConfig.topOffMultiplier(), 0);
    }
}
