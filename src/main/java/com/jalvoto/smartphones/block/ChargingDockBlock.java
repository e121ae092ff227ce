/*
 * Defines the dock block. On placement it records the placing Player as owner in its
 * ChargingDockBlockEntity and sets FACING from the placer. A click opens the block entity as a
 * menu for players that canAccess allows, and breaking by other players is refused. When the block
 * is replaced by a different block, the dock's contents are dropped. Ticking is handed to
 * ChargingDockBlockEntity.serverTick. Each hook first looks up the block entity at pos and skips
 * its dock-specific step when that is not a ChargingDockBlockEntity.
 */
package com.jalvoto.smartphones.block;

import com.jalvoto.smartphones.block.entity.ChargingDockBlockEntity;
import com.jalvoto.smartphones.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Charging dock block. The block entity holds the phone and does the charging; this class handles
 * facing, ownership and access.
 */
public final class ChargingDockBlock extends Block implements EntityBlock {
    /**
     * Horizontal only. ChargingDockRenderer rotates the phone by this value.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Registers NORTH as the default FACING, so every state has a value before m_5573_ picks the
     * real one at placement.
     */
    public ChargingDockBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * FACING must be added to the state definition here; without it, neither the default state set
     * in the constructor nor the placement state could hold the property.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The front faces back toward the player who places it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    /**
     * The placer becomes the owner. Only a Player is recorded, so a dock placed by anything else
     * stays unowned and open to everyone.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The owner is written only when level.m_5776_() is false, the placer is a Player and the
        // block entity at pos is a dock. If any of these fails, the dock is left with no owner.
        if (!level.m_5776_() && placer instanceof Player player && level.m_7702_(pos) instanceof ChargingDockBlockEntity dock) {
            dock.setOwner(player.m_20148_());
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // When level.m_5776_() is true, the click reports SUCCESS without touching the block
        // entity. The canAccess check and the menu opening only happen on the other branch.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof ChargingDockBlockEntity dock) {
            // A refused player gets no menu and no feedback, only the consumed result below.
            if (dock.canAccess(player)) player.m_5893_(dock);
        }
        // Consumed either way, so a refused click does not fall through to the held item.
        return InteractionResult.CONSUME;
    }

    /**
     * Breaking follows the same rule as opening ("Only the placer can use or break a charging
     * dock"): with locking on, only the owner or an operator removes it. Returning false keeps
     * the block and its phone in place.
     */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        // Checked before super, so a refused break never reaches the parent removal. A position
        // without a dock block entity falls through to super unchanged.
        if (level.m_7702_(pos) instanceof ChargingDockBlockEntity dock && !dock.canAccess(player)) return false;
        return super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid);
    }

    /**
     * Drops the phone only when the block itself goes; a state change of the same block keeps the
     * block entity and its slot.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A missing or foreign block entity at pos drops nothing. The drop happens before
        // super.m_6810_ is called.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ChargingDockBlockEntity dock) {
            Containers.m_19002_(level, pos, dock);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each dock position gets a fresh block entity. The owner is set afterwards by m_6402_.
        return new ChargingDockBlockEntity(pos, state);
    }

    /**
     * Charging runs on the server only; clients get the result through block updates and the
     * menu's data slots.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The cast below relies on this check: the ticker is only returned for
        // ModBlockEntities.CHARGING_DOCK.
        if (level.m_5776_() || type != ModBlockEntities.CHARGING_DOCK.get()) return null;
        return (tickLevel, pos, tickState, blockEntity) ->
                ChargingDockBlockEntity.serverTick(tickLevel, pos, tickState, (ChargingDockBlockEntity) blockEntity);
    }
}
