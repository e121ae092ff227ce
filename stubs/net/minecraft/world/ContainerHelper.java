// Stand-in for the Minecraft/Forge host (stubs/): list helpers for containers and their "Items" NBT list.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** removeItem: splits up to amount off the stack in the slot. */
    public static ItemStack m_18969_(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).m_41619_() && amount > 0
                ? items.get(slot).m_41620_(amount) : ItemStack.f_41583_;
    }

    /** takeItem: empties the slot and returns what was there. */
    public static ItemStack m_18966_(List<ItemStack> items, int slot) {
        return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.f_41583_) : ItemStack.f_41583_;
    }

    /** saveAllItems: non-empty slots as {Slot, id, Count, tag} under "Items". */
    public static CompoundTag m_18973_(CompoundTag tag, NonNullList<ItemStack> items) {
        return m_18976_(tag, items, true);
    }

    public static CompoundTag m_18976_(CompoundTag tag, NonNullList<ItemStack> items, boolean alwaysPutTag) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            // Slot is written as an int here; Minecraft's ContainerHelper writes it as a byte.
            entry.m_128405_("Slot", i);
            stack.m_41739_(entry);
            list.add(entry);
        }
        if (!list.isEmpty() || alwaysPutTag) tag.m_128365_("Items", list);
        return tag;
    }

    /** loadAllItems: fills the slots named in "Items"; others are left as they are. */
    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = (CompoundTag) list.get(i);
            // Slot is read as an int here; Minecraft reads it as a byte masked to 0-255.
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
        }
    }
}
