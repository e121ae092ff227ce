/*
 * Links the device manual to the mod's items in three ways. Pressing G while hovering a filled
 * slot in a container screen opens the manual at that item's section; matching items get an extra
 * tooltip line pointing to the shortcut; and scanDiscoveries marks manual pages as discovered for
 * items in the local player's inventory. pageFor and discover check items in the same order,
 * smartphone, chip, charging dock, manual, then any phone case, but pageFor returns short page ids
 * while discover records full translation keys.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.item.PhoneCaseItem;
import com.jalvoto.smartphones.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.lwjgl.glfw.GLFW;

/** G-key shortcut to the matching manual section for supported devices. */
public final class ManualQuickLookup {
    private ManualQuickLookup() {}

    public static void onKey(InputEvent.Key event) {
        // Only the initial press of G counts, so held-key repeats and releases do nothing.
        if (event.getAction() != GLFW.GLFW_PRESS || event.getKey() != GLFW.GLFW_KEY_G) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Outside a container screen there is no hovered slot to read, so the key is ignored.
        if (!(minecraft.f_91080_ instanceof AbstractContainerScreen<?> container)) return;
        Slot slot = container.getSlotUnderMouse();
        if (slot == null || !slot.m_6657_()) return;
        String page = pageFor(slot.m_7993_());
        // The container screen is passed along with the page id, for example smartphone_recipe
        // when a phone is hovered.
        if (page != null) DeviceManualScreen.openAt(page, container);
    }

    public static void onTooltip(ItemTooltipEvent event) {
        // Items with no manual section get no hint line, so the tooltip only advertises the
        // shortcut where onKey would act.
        if (pageFor(event.getItemStack()) == null) return;
        event.getToolTip().add(Component.m_237115_("manual.gui.quick_lookup").m_130940_(ChatFormatting.DARK_GRAY));
    }

    public static void scanDiscoveries() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        // Both inventory lists are scanned, so an item in either one unlocks its pages.
        for (ItemStack stack : minecraft.f_91074_.m_150109_().f_35974_) discover(stack);
        for (ItemStack stack : minecraft.f_91074_.m_150109_().f_35976_) discover(stack);
    }

    private static void discover(ItemStack stack) {
        if (stack.m_41619_()) return;
        // A smartphone unlocks four pages, a charging dock or manual two each, and a chip or any
        // phone case one.
        if (stack.m_150930_(ModItems.SMARTPHONE.get())) {
            DeviceManualProgress.discover("manual.jalvoto_smartphones.page.smartphone_recipe"); DeviceManualProgress.discover("manual.jalvoto_smartphones.page.activation"); DeviceManualProgress.discover("manual.jalvoto_smartphones.page.device_identity"); DeviceManualProgress.discover("manual.jalvoto_smartphones.page.battery");
        } else if (stack.m_150930_(ModItems.CHIP.get())) DeviceManualProgress.discover("manual.jalvoto_smartphones.page.chip_recipe");
        else if (stack.m_150930_(ModItems.CHARGING_DOCK.get())) { DeviceManualProgress.discover("manual.jalvoto_smartphones.page.dock_recipe"); DeviceManualProgress.discover("manual.jalvoto_smartphones.page.charging"); }
        else if (stack.m_150930_(ModItems.DEVICE_MANUAL.get())) { DeviceManualProgress.discover("manual.jalvoto_smartphones.page.manual_recipe"); DeviceManualProgress.discover("manual.jalvoto_smartphones.page.navigation"); }
        else if (stack.m_41720_() instanceof PhoneCaseItem) DeviceManualProgress.discover("manual.jalvoto_smartphones.page.cases");
    }

    private static String pageFor(ItemStack stack) {
        if (stack.m_150930_(ModItems.SMARTPHONE.get())) return "smartphone_recipe";
        if (stack.m_150930_(ModItems.CHIP.get())) return "chip_recipe";
        if (stack.m_150930_(ModItems.CHARGING_DOCK.get())) return "dock_recipe";
        if (stack.m_150930_(ModItems.DEVICE_MANUAL.get())) return "manual_recipe";
        // Cases match by item class, so every PhoneCaseItem instance, subclasses included, maps to
        // the single cases page.
        if (stack.m_41720_() instanceof PhoneCaseItem) return "cases";
        return null;
    }
}
