// Stand-in for the Minecraft/Forge host (stubs/): a player's game mode (the `gamemode` host command sets it).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
