// Stand-in for the Minecraft/Forge host (stubs/): which way a play-phase message travels.
package net.minecraftforge.network;

/**
 * Forge also has login-phase directions; this stub has only the play ones.
 */
public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
