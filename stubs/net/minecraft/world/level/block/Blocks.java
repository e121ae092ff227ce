// Stand-in for the Minecraft/Forge host (stubs/): vanilla blocks the stand-in needs (air fills every empty space).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Only air is registered here, unlike Minecraft, which registers every vanilla block.
 */
public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_())); // AIR

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", path), block);
        return block;
    }
}
