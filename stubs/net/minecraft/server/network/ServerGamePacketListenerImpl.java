// Stand-in for the Minecraft/Forge host (stubs/): a ServerPlayer's connection, here only the holder of the
// HostLink that the server program plugs in.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private volatile HostLink link = HostLink.NONE;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public HostLink link() {
        return link;
    }

    public void setLink(HostLink link) {
        this.link = link == null ? HostLink.NONE : link;
    }

    /** send: hands a packet to the link. */
    public void send(Packet<?> packet) {
        // Packets go to no network, unlike Minecraft; the link gets them, and NONE drops them.
        link.send(packet);
    }
}
