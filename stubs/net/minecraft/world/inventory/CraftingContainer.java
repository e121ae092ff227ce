// Stand-in for the Minecraft/Forge host (stubs/): the crafting grid a CraftingRecipe reads.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
    int m_39347_(); // getWidth

    int m_39346_(); // getHeight
}
