// Stand-in for the Minecraft/Forge host (stubs/): a block with one value per property; equal when block and values match.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() { // getBlock
        return owner;
    }

    public boolean m_60713_(Block block) { // is
        return owner == block;
    }

    public boolean m_60795_() { // isAir
        // Only the single air block counts here; Minecraft's isAir is also true for cave air and
        // void air.
        return owner == Blocks.f_50016_;
    }

    public boolean m_61138_(Property<?> property) { // hasProperty
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) { // getValue
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.m_61709_().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) { // setValue
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        // Builds a new state on every call, where Minecraft returns one of the block's precomputed
        // states, and the same instance when the value is unchanged; that is why states here must
        // compare by value in equals.
        return new BlockState(owner, next);
    }

    public Map<Property<?>, Comparable<?>> m_61148_() { // getValues
        return values;
    }

    public boolean m_155947_() { // hasBlockEntity
        return owner instanceof EntityBlock;
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_155944_(Level level, BlockEntityType<T> type) { // getTicker
        return owner instanceof EntityBlock entityBlock ? entityBlock.m_142354_(level, this, type) : null;
    }

    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { // use
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    /** onRemove; a null newState (the level's "nothing there") reaches the block as air. */
    public void m_60753_(Level level, BlockPos pos, @Nullable BlockState newState, boolean isMoving) {
        owner.m_6810_(this, level, pos, newState == null ? Blocks.f_50016_.m_49966_() : newState, isMoving);
    }

    public RenderShape m_60799_() { // getRenderShape
        return owner.m_7514_(this);
    }

    /** Forge IForgeBlockState. */
    public boolean onDestroyedByPlayer(Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        return owner.onDestroyedByPlayer(this, level, pos, player, willHarvest, fluid);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.owner == owner && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(owner) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return owner.toString();
        return owner + values.entrySet().stream()
                .map(entry -> entry.getKey().m_61708_() + "=" + nameOf(entry.getKey(), entry.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }
}
