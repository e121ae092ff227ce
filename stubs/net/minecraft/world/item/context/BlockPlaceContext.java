// Stand-in for the Minecraft/Forge host (stubs/): who places a block item where, facing which horizontal direction.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos pos;
    private final Direction horizontalDirection;

    /** horizontalDirection is the way the player looks (the host works it out from the player's yaw). */
    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockPos pos,
            Direction horizontalDirection) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.pos = pos;
        this.horizontalDirection = horizontalDirection;
    }

    public Level m_43725_() { // getLevel
        return level;
    }

    @Nullable
    public Player m_43723_() { // getPlayer
        return player;
    }

    public InteractionHand m_43724_() { // getHand
        return hand;
    }

    public ItemStack m_43722_() { // getItemInHand
        return stack;
    }

    /**
     * Returns the position as given in this stub; Minecraft's context moves it one step off the
     * clicked face unless the clicked block can be replaced.
     */
    public BlockPos m_8083_() { // getClickedPos
        return pos;
    }

    public Direction m_8125_() { // getHorizontalDirection
        return horizontalDirection;
    }
}
