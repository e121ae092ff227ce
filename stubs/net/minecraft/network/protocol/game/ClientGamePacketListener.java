// Stand-in for the Minecraft/Forge host (stubs/): the client side that applies clientbound packets.
package net.minecraft.network.protocol.game;

/**
 * Holds only this handler, unlike Minecraft's listener with its many.
 */
public interface ClientGamePacketListener {
    /** A block entity's update tag arrived (the client loads it into its copy of the block entity). */
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
}
