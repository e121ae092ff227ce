// Stand-in for the Minecraft/Forge host (stubs/): the server's level: a Level tied to its MinecraftServer,
// with the world's SavedData storage (<world>/data).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server) {
        super(false, Level.OVERWORLD);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve("data").toFile());
    }

    /** getServer */
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** Plain: the online players in this level. */
    public List<ServerPlayer> players() {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_9236_() == this) result.add(player);
        }
        return result;
    }

    /** Plain: one tick of time, block entity tickers and item entities. */
    public void tick() {
        tickTime();
        tickBlockEntities();
        for (Entity entity : new ArrayList<>(entities())) {
            if (entity instanceof ItemEntity item) item.tick();
        }
    }
}
