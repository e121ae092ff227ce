// Stand-in for the Minecraft/Forge host (stubs/): a world: blocks and block entities in plain maps, the entities
// in it, redstone power, day/game time and weather. ServerLevel (server) and ClientLevel (client) extend it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Level {
    public static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");

    private final boolean clientSide;
    private final ResourceLocation dimension;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<BlockPos> powered = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private RecipeManager recipeManager = new RecipeManager();
    private RegistryAccess registryAccess = RegistryAccess.BUILT_IN;
    /** Plain hook: told about every m_7260_ (the server program sends the block entity's update packet). */
    @Nullable
    public volatile Consumer<BlockPos> blockUpdateListener;

    public Level(boolean clientSide) {
        this(clientSide, OVERWORLD);
    }

    public Level(boolean clientSide, ResourceLocation dimension) {
        this.clientSide = clientSide;
        this.dimension = dimension;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** Plain: the dimension id (minecraft:overworld). */
    public ResourceLocation dimensionId() {
        return dimension;
    }

    /** getServer: null here and on the client; ServerLevel returns its server. */
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    // ---- blocks -------------------------------------------------------------------------------------------

    /** getBlockState: air where nothing was placed. */
    public BlockState m_8055_(BlockPos pos) {
        // Air everywhere in this stub; Minecraft gives void air outside the build height.
        BlockState state = blocks.get(pos);
        return state != null ? state : air();
    }

    private static BlockState air() {
        return Blocks.f_50016_.m_49966_();
    }

    /**
     * setBlock(pos, state, flags): stores the state (air, or null, clears the position). The old state's
     * onRemove runs (it may spill a container); when the block changes its block entity goes, and a new
     * EntityBlock gets its block entity. Flag 2 reports the change through m_7260_.
     */
    public boolean m_7731_(BlockPos pos, @Nullable BlockState state, int flags) {
        if (state == null) state = air();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        // Runs on the client too in this stub; Minecraft calls onRemove on the server only.
        if (!old.m_60795_()) old.m_60753_(this, pos, state, false);
        if (old.m_60734_() != state.m_60734_()) m_46747_(pos);
        if (!state.m_60795_()) {
            BlockEntity existing = blockEntities.get(pos);
            if (existing != null) {
                existing.m_155250_(state);
            } else if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.m_142194_(pos, state);
                if (created != null) setBlockEntity(created);
            }
        }
        // Only flag 2 acts in this stub; in Minecraft flag 1 also notifies neighbouring blocks,
        // and the new state's onPlace runs, neither of which happens here.
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        return true;
    }

    /** setBlockAndUpdate: setBlock with flags 3. */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** removeBlock: back to air. */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // Always leaves air and ignores isMoving in this stub; Minecraft puts back the position's
        // fluid block, such as water where a waterlogged block stood, and adds flag 64 when
        // moving.
        return m_7731_(pos, null, 3);
    }

    /** Plain: every placed block (position -> state), in placing order. */
    public Map<BlockPos, BlockState> blocks() {
        return Collections.unmodifiableMap(blocks);
    }

    /** getBlockEntity */
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Plain: puts a block entity at its own position and ties it to this level. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.m_7651_();
        blockEntity.m_142339_(this);
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.m_7651_();
    }

    /** Plain: every block entity, in placing order. */
    public Map<BlockPos, BlockEntity> blockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    /** Plain: every block (position, registry id, property values) with its block entity (saveWithId), as NBT. */
    public CompoundTag saveBlocks() {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("x", pos.m_123341_());
            tag.m_128405_("y", pos.m_123342_());
            tag.m_128405_("z", pos.m_123343_());
            tag.m_128359_("Name", BuiltInRegistries.BLOCK.m_7981_(state.m_60734_()).toString());
            CompoundTag properties = new CompoundTag();
            state.m_61148_().forEach((property, value) -> properties.m_128359_(property.m_61708_(), valueName(property, value)));
            tag.m_128365_("Properties", properties);
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null) tag.m_128365_("BlockEntity", blockEntity.m_187481_());
            list.add(tag);
        });
        CompoundTag root = new CompoundTag();
        root.m_128365_("Blocks", list);
        return root;
    }

    /** Plain: puts back what saveBlocks wrote; block entities come back through loadStatic, tied to this level. */
    public void loadBlocks(CompoundTag root) {
        ListTag list = root.m_128437_("Blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            BlockPos pos = new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
            Block block = BuiltInRegistries.BLOCK.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("Name")));
            if (block == null) continue;
            BlockState state = block.m_49966_();
            CompoundTag properties = tag.m_128469_("Properties");
            for (String name : properties.m_128431_()) {
                Property<?> property = block.m_49965_().m_61081_(name);
                if (property != null) state = withValue(state, property, properties.m_128461_(name));
            }
            m_7731_(pos, state, 0);
            if (tag.m_128441_("BlockEntity") && !state.m_60795_()) {
                BlockEntity blockEntity = BlockEntity.m_155241_(pos, state, tag.m_128469_("BlockEntity"));
                if (blockEntity != null) setBlockEntity(blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        return property.m_6215_(name).map(value -> state.m_61124_(property, value)).orElse(state);
    }

    /** sendBlockUpdated: passes the position to blockUpdateListener. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Consumer<BlockPos> listener = blockUpdateListener;
        if (listener != null) listener.accept(pos);
    }

    /** Plain: runs the ticker of every block entity whose block has one (EntityBlock.getTicker). */
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            BlockPos pos = blockEntity.m_58899_();
            BlockState state = blocks.get(pos);
            if (state == null || blockEntities.get(pos) != blockEntity || blockEntity.m_58901_()) continue;
            if (state.m_60734_() instanceof EntityBlock entityBlock) tick(entityBlock, state, blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = (BlockEntityTicker<T>) block.m_142354_(this, state, blockEntity.m_58903_());
        if (ticker != null) ticker.m_155252_(this, blockEntity.m_58899_(), state, blockEntity);
    }

    // ---- redstone -----------------------------------------------------------------------------------------

    /** hasNeighborSignal: whether a redstone signal reaches the block at pos (set with setPowered). */
    public boolean m_276867_(BlockPos pos) {
        // Reads the set only in this stub; Minecraft asks the six neighbouring positions for a
        // signal above 0.
        return powered.contains(pos);
    }

    /** Plain: switches the redstone signal reaching pos on or off (the `power` host command). */
    public void setPowered(BlockPos pos, boolean on) {
        if (on) powered.add(pos);
        else powered.remove(pos);
    }

    // ---- entities -----------------------------------------------------------------------------------------

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        // Duplicates are found by list equality in this stub; Minecraft rejects an entity whose
        // UUID is already in the level.
        if (entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Plain: takes an entity out of the level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Plain: the entities in the level (dropped items; players are kept by the PlayerList). */
    public List<Entity> entities() {
        return Collections.unmodifiableList(entities);
    }

    // ---- time and weather ---------------------------------------------------------------------------------

    /** getGameTime: ticks since the world began. */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime: time of day plus whole days (0 = sunrise, 6000 = noon, 18000 = midnight). */
    public long m_46468_() {
        return dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** Plain: the `time set` host command. */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Plain: one tick of game time and of the daylight cycle. */
    public void tickTime() {
        gameTime++;
        // Advances with no check in this stub; in Minecraft the doDaylightCycle game rule can stop
        // day time.
        dayTime++;
    }

    /** isRaining */
    public boolean m_46471_() {
        // Switches at once in this stub; Minecraft fades a rain level and reports rain only above
        // 0.2, and thunder only above 0.9.
        return raining;
    }

    /** isThundering */
    public boolean m_46470_() {
        return thundering;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
        if (!raining) thundering = false;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
        if (thundering) raining = true;
    }

    // ---- recipes and registries ---------------------------------------------------------------------------

    /** getRecipeManager */
    public RecipeManager m_7465_() {
        return recipeManager;
    }

    public void setRecipeManager(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /** registryAccess: the built-in registries. */
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public void setRegistryAccess(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }
}
