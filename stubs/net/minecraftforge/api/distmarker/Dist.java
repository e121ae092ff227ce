// Stand-in for the Minecraft/Forge host (stubs/): the physical side a program runs as.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
