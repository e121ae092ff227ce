// Stand-in for the Minecraft/Forge host (stubs/): one registered config file of a mod.
package net.minecraftforge.fml.config;

public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        /** Loaded per world from <world>/serverconfig/. */
        SERVER
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;
    private final String modId;

    /**
     * Takes a bare mod id where Forge's ModConfig takes the mod's container.
     */
    public ModConfig(Type type, IConfigSpec<?> spec, String fileName, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModId() {
        return modId;
    }
}
