// Stand-in for the Minecraft/Forge host (stubs/): the fluid in a block space; the stand-in has no fluids, only EMPTY.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    public boolean m_76178_() { // isEmpty
        return true;
    }

    public BlockState m_76188_() { // createLegacyBlock: what is left when the block goes
        return Blocks.f_50016_.m_49966_();
    }
}
