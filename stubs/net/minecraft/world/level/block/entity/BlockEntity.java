// Stand-in for the Minecraft/Forge host (stubs/): data attached to one block position, saved as NBT.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level f_58857_; // level
    protected final BlockPos f_58858_; // worldPosition
    protected boolean f_58859_; // remove
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos;
        this.blockState = state;
    }

    @Nullable
    public Level m_58904_() { // getLevel
        return f_58857_;
    }

    public void m_142339_(Level level) { // setLevel
        this.f_58857_ = level;
    }

    public boolean m_58898_() { // hasLevel
        return f_58857_ != null;
    }

    public void m_142466_(CompoundTag tag) { // load
    }

    protected void m_183515_(CompoundTag tag) { // saveAdditional
    }

    public final CompoundTag m_187482_() { // saveWithoutMetadata
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** saveWithId: saveAdditional plus the type's registry id under "id". */
    public final CompoundTag m_187481_() {
        CompoundTag tag = m_187482_();
        ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7981_(type);
        if (id == null) throw new IllegalStateException(getClass() + " is missing a mapping! This is a bug!");
        tag.m_128359_("id", id.toString());
        return tag;
    }

    /** loadStatic: a new block entity of the tag's "id" type at pos, loaded from the tag; null if the id is unknown. */
    @Nullable
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7745_(id);
        BlockEntity blockEntity = type == null ? null : type.m_155264_(pos, state);
        // An exception from load propagates out of here, whereas Minecraft catches it, logs it and
        // returns null.
        if (blockEntity != null) blockEntity.m_142466_(tag);
        return blockEntity;
    }

    /** setChanged: Minecraft marks the chunk for saving here; the stand-in keeps no chunks. */
    public void m_6596_() {
    }

    public BlockPos m_58899_() { // getBlockPos
        return f_58858_;
    }

    public BlockState m_58900_() { // getBlockState
        return blockState;
    }

    public void m_155250_(BlockState state) { // setBlockState
        this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() { // getType
        return type;
    }

    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() { // getUpdatePacket
        return null;
    }

    public CompoundTag m_5995_() { // getUpdateTag
        return new CompoundTag();
    }

    /** Forge: the client applies a block entity's update tag. */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    public boolean m_58901_() { // isRemoved
        return f_58859_;
    }

    public void m_7651_() { // setRemoved
        f_58859_ = true;
    }

    public void m_6339_() { // clearRemoved
        f_58859_ = false;
    }
}
