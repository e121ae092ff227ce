// Stand-in for the Minecraft/Forge host (stubs/): a vanilla packet for a listener of type T. The stand-in
// carries packets as objects; the transport decides how to put them on the wire.
package net.minecraft.network.protocol;

/**
 * Unlike Minecraft's Packet, this has no write method.
 */
public interface Packet<T> {
    /** Applies the packet on the receiving side. */
    void handle(T listener);
}
