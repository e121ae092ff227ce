// Stand-in for the Minecraft/Forge host (stubs/): where a server menu sends its changes (set by the host for the viewing player).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * Lacks Minecraft's sendInitialData, so full syncs send singly.
 */
public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);

    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
