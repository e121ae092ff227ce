// Stand-in for the Minecraft/Forge host (stubs/): keeps registered configs and loads SERVER ones per world (plain names).
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigTracker {
    private static final List<ModConfig> CONFIGS = new CopyOnWriteArrayList<>();

    private ConfigTracker() {
    }

    public static void register(ModConfig config) {
        for (ModConfig existing : CONFIGS) {
            // Only a clash within one type throws here; Forge rejects a repeated file name
            // whatever the config's type.
            if (existing.getType() == config.getType() && existing.getFileName().equals(config.getFileName())) {
                throw new IllegalArgumentException("Config file registered twice: " + config.getFileName());
            }
        }
        CONFIGS.add(config);
    }

    public static List<ModConfig> configs() {
        return List.copyOf(CONFIGS);
    }

    /** Loads every SERVER config from <worldDir>/serverconfig/<file>, writing defaults when absent. */
    public static void loadServerConfigs(Path worldDir) {
        loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
    }

    /** Back to defaults, e.g. when the server stops. */
    public static void unloadServerConfigs() {
        unloadConfigs(ModConfig.Type.SERVER);
    }

    /** Loads every config of a type from <dir>/<file>. */
    public static void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig config : CONFIGS) {
            if (config.getType() == type) {
                config.getSpec().load(dir.resolve(config.getFileName()));
            }
        }
    }

    public static void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : CONFIGS) {
            if (config.getType() == type) {
                config.getSpec().unload();
            }
        }
    }
}
