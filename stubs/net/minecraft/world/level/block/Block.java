// Stand-in for the Minecraft/Forge host (stubs/): a block kind with its states, placement, break and drop hooks.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;

public class Block extends BlockBehaviour {
    protected final StateDefinition<Block, BlockState> f_49792_; // stateDefinition
    private BlockState defaultBlockState;
    @Nullable
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { // createBlockStateDefinition
    }

    protected final void m_49959_(BlockState state) { // registerDefaultState
        this.defaultBlockState = state;
    }

    public final BlockState m_49966_() { // defaultBlockState
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> m_49965_() { // getStateDefinition
        return f_49792_;
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) { // getStateForPlacement
        return m_49966_();
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) { // setPlacedBy
    }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) { // playerWillDestroy
    }

    /** playerDestroy: after a survival break; drops the block's item. */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Drops one of the block's item at the block centre in this stub; Minecraft rolls the
        // block's loot table with the tool, counts the mined-block stat and tires the player.
        Item item = m_5456_();
        if (item != Items.f_41852_) {
            Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, new ItemStack(item));
        }
    }

    /** Forge IForgeBlock: a player removes the block; false keeps it in place. */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        m_5707_(level, pos, state, player);
        return level.m_7731_(pos, fluid.m_76188_(), level.m_5776_() ? 11 : 3);
    }

    /**
     * Host side of a player breaking the block at pos (ServerPlayerGameMode.destroyBlock): the removal hook, then
     * the drops unless the player is in creative. Returns whether the block went.
     */
    public static boolean destroyByPlayer(Level level, BlockPos pos, Player player) {
        BlockState state = level.m_8055_(pos);
        if (state == null || state.m_60795_()) return false;
        BlockEntity blockEntity = level.m_7702_(pos);
        // Drops depend on creative mode only in this stub; Minecraft also requires that the player
        // can harvest the block, posts Forge's BreakEvent first and wears down the tool.
        boolean survival = !player.m_150110_().f_35937_;
        boolean removed = state.onDestroyedByPlayer(level, pos, player, survival, FluidState.EMPTY);
        if (removed && survival) state.m_60734_().m_6240_(level, player, pos, state, blockEntity, player.m_21205_());
        return removed;
    }

    public Item m_5456_() { // asItem
        return Item.f_41373_.getOrDefault(this, Items.f_41852_);
    }

    public String m_7705_() { // getDescriptionId: "block.<namespace>.<path>"
        if (descriptionId == null) descriptionId = Item.descriptionId("block", BuiltInRegistries.BLOCK.m_7981_(this));
        return descriptionId;
    }

    public Component m_49954_() { // getName
        return Component.m_237115_(m_7705_());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id.toString()) + "}";
    }
}
