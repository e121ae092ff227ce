// Stand-in for the Minecraft/Forge host (stubs/): the game server of one world directory: its level, players,
// task queue and tick. The server program constructs it, calls tickServer() 20 times a second and saveAll().
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.slf4j.Logger;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread;
    private volatile boolean running = true;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this);
        this.playerList = new PlayerList(this);
        loadLevelData();
        loadBlocks();
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** overworld: the only level. */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** getLevel(key): the overworld for its key, else null. */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        // Only the overworld exists here, so the key of any other dimension, such as the nether or
        // the end, gives null, where Minecraft returns that dimension's level.
        return key != null && overworld.dimensionId().equals(key.location()) ? overworld : null;
    }

    /** getTickCount: ticks run since this server started. */
    public int m_129921_() {
        return tickCount;
    }

    /** getWorldPath(resource): a place inside the world directory. */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.m_78187_()).normalize();
    }

    public Path getWorldPath() {
        return worldDir;
    }

    public Path worldDir() {
        return worldDir;
    }

    /** Queues a task for the main thread; it runs at the start of the next tickServer(). */
    @Override
    public void execute(Runnable task) {
        // Tasks are always queued, even when called on the server thread itself, whereas
        // Minecraft's event loop runs a task at once when it is already on that thread.
        tasks.add(task);
    }

    /** Plain: true on the thread that runs tickServer(). */
    public boolean isSameThread() {
        // The server thread is only recorded by tickServer(), so this is false on every thread
        // until the first tick, unlike Minecraft, where the server thread is known from the start.
        return Thread.currentThread() == serverThread;
    }

    /** Plain: runs every queued task now. */
    public void runPendingTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on the server thread", e);
            }
        }
    }

    /**
     * One server tick: queued tasks, then ServerTickEvent START, the level (time, block entity tickers, item
     * entities), every player (inventory ticks, open menu sync), and ServerTickEvent END.
     */
    public void tickServer() {
        serverThread = Thread.currentThread();
        runPendingTasks();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        for (ServerPlayer player : playerList.m_11314_()) player.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Plain: saves dirty SavedData, every online player, the level's time and weather, and its blocks. */
    public void saveAll() {
        overworld.m_8895_().save();
        playerList.saveAll();
        saveLevelData();
        saveBlocks();
    }

    public boolean isRunning() {
        return running;
    }

    /** Plain: marks the server as stopping (the program saves and posts ServerStoppingEvent). */
    public void halt() {
        running = false;
    }

    private File levelDataFile() {
        return worldDir.resolve("level.dat").toFile();
    }

    private void loadLevelData() {
        File file = levelDataFile();
        if (!file.isFile()) return;
        try {
            CompoundTag data = NbtIo.readCompressed(file).m_128469_("Data");
            overworld.setGameTime(data.m_128454_("Time"));
            overworld.setDayTime(data.m_128454_("DayTime"));
            overworld.setRaining(data.m_128471_("raining"));
            overworld.setThundering(data.m_128471_("thundering"));
        } catch (Exception e) {
            LOGGER.error("Could not read {}", file, e);
        }
    }

    /** The overworld's blocks and block entities, as gzipped NBT (the stand-in keeps no chunks). */
    private File blocksFile() {
        return worldDir.resolve("region").resolve("blocks.dat").toFile();
    }

    private void loadBlocks() {
        File file = blocksFile();
        if (!file.isFile()) return;
        try {
            overworld.loadBlocks(NbtIo.readCompressed(file));
        } catch (Exception e) {
            LOGGER.error("Could not read {}", file, e);
        }
    }

    private void saveBlocks() {
        try {
            blocksFile().getParentFile().mkdirs();
            NbtIo.writeCompressed(overworld.saveBlocks(), blocksFile());
        } catch (Exception e) {
            LOGGER.error("Could not write {}", blocksFile(), e);
        }
    }

    private void saveLevelData() {
        CompoundTag data = new CompoundTag();
        data.m_128356_("Time", overworld.m_46467_());
        data.m_128356_("DayTime", overworld.m_46468_());
        data.m_128379_("raining", overworld.m_46471_());
        data.m_128379_("thundering", overworld.m_46470_());
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            worldDir.toFile().mkdirs();
            NbtIo.writeCompressed(root, levelDataFile());
        } catch (Exception e) {
            LOGGER.error("Could not write {}", levelDataFile(), e);
        }
    }
}
