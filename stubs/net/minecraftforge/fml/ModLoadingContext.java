// Stand-in for the Minecraft/Forge host (stubs/): what a mod reaches while it is being constructed (config registration).
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    /**
     * One shared instance with volatile fields serves every thread, where Forge keeps a separate
     * context per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private volatile String activeModId;
    private volatile IEventBus activeModBus;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Keeps the config in ConfigTracker; SERVER configs are loaded per world by the server. */
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        ConfigTracker.register(new ModConfig(type, spec, fileName, requireActiveModId()));
    }

    /** The mod id of the mod being constructed (plain stand-in accessor). */
    public String requireActiveModId() {
        String modId = activeModId;
        if (modId == null) {
            throw new IllegalStateException("No mod is being constructed");
        }
        return modId;
    }

    /** The mod bus of the mod being constructed (plain stand-in accessor). */
    public IEventBus requireActiveModBus() {
        IEventBus bus = activeModBus;
        if (bus == null) {
            throw new IllegalStateException("No mod is being constructed");
        }
        return bus;
    }

    void setActive(String modId, IEventBus modBus) {
        activeModId = modId;
        activeModBus = modBus;
    }
}
