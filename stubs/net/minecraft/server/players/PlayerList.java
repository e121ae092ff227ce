// Stand-in for the Minecraft/Forge host (stubs/): the online players, the op list (<world>/ops.json) and
// players' saved data (<world>/playerdata/<uuid>.dat).
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;

public class PlayerList {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    // Lower-case name -> op level (1-4).
    private final Map<String, Integer> ops = Collections.synchronizedMap(new TreeMap<>());

    public PlayerList(MinecraftServer server) {
        this.server = server;
        loadOps();
    }

    /** getPlayer(uuid): null when offline. */
    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) return player;
        }
        return null;
    }

    /** getPlayers: online players in login order (read-only view). */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** getPlayerByName: case-insensitive; null when offline. */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Plain: a player logs in: its saved data is loaded and it joins the list. */
    public void placeNewPlayer(ServerPlayer player) {
        load(player);
        players.add(player);
    }

    /** Plain: a player logs out: its menu is closed, its data saved, and it leaves the list. */
    public void remove(ServerPlayer player) {
        player.closeContainer();
        save(player);
        players.remove(player);
    }

    // ---- ops ----------------------------------------------------------------------------------------------

    /** Plain: op level of a profile (0 when not an op). */
    public int getOpLevel(GameProfile profile) {
        // Ops are matched by lower-cased name alone, while Minecraft's op list matches the profile
        // and also keeps each op's UUID and bypassesPlayerLimit in ops.json.
        Integer level = ops.get(profile.getName().toLowerCase(Locale.ROOT));
        return level == null ? 0 : level;
    }

    /** Plain: the `op` host command (level 4 as in Minecraft's default). */
    public void op(String name, int level) {
        // The level given is clamped to 1-4, while Minecraft's op command takes no level and uses
        // the server's op-permission-level setting.
        ops.put(name.toLowerCase(Locale.ROOT), Math.max(1, Math.min(4, level)));
        saveOps();
    }

    public void deop(String name) {
        ops.remove(name.toLowerCase(Locale.ROOT));
        saveOps();
    }

    private Path opsFile() {
        return server.getWorldPath().resolve("ops.json");
    }

    private void loadOps() {
        Path file = opsFile();
        if (!Files.isRegularFile(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                ops.put(entry.get("name").getAsString().toLowerCase(Locale.ROOT), entry.get("level").getAsInt());
            }
        } catch (Exception e) {
            LOGGER.error("Could not read {}", file, e);
        }
    }

    private void saveOps() {
        JsonArray array = new JsonArray();
        synchronized (ops) {
            for (Map.Entry<String, Integer> entry : ops.entrySet()) {
                JsonObject object = new JsonObject();
                object.addProperty("name", entry.getKey());
                object.addProperty("level", entry.getValue());
                array.add(object);
            }
        }
        try {
            Files.createDirectories(server.getWorldPath());
            Files.writeString(opsFile(), GSON.toJson(array), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Could not write {}", opsFile(), e);
        }
    }

    // ---- player data --------------------------------------------------------------------------------------

    private File playerFile(ServerPlayer player) {
        return server.getWorldPath().resolve("playerdata").resolve(player.m_20148_() + ".dat").toFile();
    }

    /** Plain: loads the player's saved inventory, health, game mode and position, if any. */
    public void load(ServerPlayer player) {
        File file = playerFile(player);
        if (!file.isFile()) return;
        try {
            player.loadData(NbtIo.readCompressed(file));
        } catch (Exception e) {
            LOGGER.error("Could not read {}", file, e);
        }
    }

    /** Plain: writes the player's data. */
    public void save(ServerPlayer player) {
        File file = playerFile(player);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            CompoundTag tag = player.saveData();
            NbtIo.writeCompressed(tag, file);
        } catch (Exception e) {
            LOGGER.error("Could not write {}", file, e);
        }
    }

    /** Plain: writes every online player's data. */
    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }
}
