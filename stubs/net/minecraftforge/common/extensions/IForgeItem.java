// Stand-in for the Minecraft/Forge host (stubs/): Forge's extra Item hooks that the mod overrides.
package net.minecraftforge.common.extensions;

import net.minecraft.world.item.ItemStack;

public interface IForgeItem {
    /** Whether the held-item bob plays when the stack in hand is replaced. */
    default boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Forge's default ignores slotChanged, comparing stacks only.
        return slotChanged || oldStack != newStack;
    }
}
