// Stand-in for the Minecraft/Forge host (stubs/): what a player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild: creative, items are not used up. */
    public boolean f_35937_;
    /** Plain: takes no damage (creative). */
    public boolean invulnerable;
    /** Plain: may fly (creative). */
    public boolean mayfly;
}
