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
        // Always the overworld on the server side, while Minecraft's ServerLevel is built per
        // dimension from its own key.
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

    /** Plain: one tick of time, block entity tickers and item entities (picked up by a player touching them). */
    public void tick() {
        tickTime();
        tickBlockEntities();
        for (Entity entity : new ArrayList<>(entities())) {
            if (entity instanceof ItemEntity item) {
                item.tick();
                pickUp(item);
            }
        }
    }

    /** As Minecraft's playerTouch: a player whose box (0.6x1.8, grown by 1/0.5/1) meets the item's takes what fits. */
    private void pickUp(ItemEntity item) {
        if (item.getPickUpDelay() > 0 || item.isRemoved()) return;
        for (ServerPlayer player : players()) {
            double dy = item.getY() - player.getY();
            if (Math.abs(item.getX() - player.getX()) >= 1.425 || Math.abs(item.getZ() - player.getZ()) >= 1.425
                    || dy <= -0.75 || dy >= 2.3) continue;
            // Picking up here only moves the stack into the inventory, while Minecraft's
            // playerTouch also plays the take animation and awards the pickup stat.
            player.m_150109_().m_36054_(item.getItem());
            if (item.getItem().m_41619_()) {
                item.discard();
                return;
            }
        }
    }
}
