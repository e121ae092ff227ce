// Stand-in for the Minecraft/Forge host (stubs/): the side this process runs as, set by ModLoader.load.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Forge's field is final and fixed at launch; this one is writable.
 */
public final class FMLEnvironment {
    /** Set by ModLoader.load; a process that never loads mods counts as a dedicated server. */
    public static volatile Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
