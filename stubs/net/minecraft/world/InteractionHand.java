// Stand-in for the Minecraft/Forge host (stubs/): the two hands a player uses items with.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
