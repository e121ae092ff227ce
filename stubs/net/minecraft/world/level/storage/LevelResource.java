// Stand-in for the Minecraft/Forge host (stubs/): a named place inside the world directory
// (MinecraftServer.m_129843_ resolves it).
package net.minecraft.world.level.storage;

public class LevelResource {
    /** ROOT: the world directory itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** getId: the path relative to the world directory. */
    public String m_78187_() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
