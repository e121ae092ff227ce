// Stand-in for the Minecraft/Forge host (stubs/): a block entity with slots that opens a menu.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract Component m_6820_(); // getDefaultName

    protected abstract AbstractContainerMenu m_6555_(int containerId, Inventory inventory); // createMenu

    /**
     * Always the default name here; Minecraft returns the custom name when one is set.
     */
    public Component m_7755_() { // getName
        return m_6820_();
    }

    @Override
    public Component m_5446_() { // getDisplayName
        return m_7755_();
    }

    /**
     * Always true here, while Minecraft checks the container's lock against the item the player
     * holds.
     */
    public boolean m_7525_(Player player) { // canOpen (no lock codes in the stand-in)
        return true;
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return m_7525_(player) ? m_6555_(containerId, inventory) : null;
    }
}
