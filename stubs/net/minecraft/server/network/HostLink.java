// Stand-in for the Minecraft/Forge host (stubs/): the server program's link to one player's client. The
// server program sets it on ServerPlayer.connection; only system() must be written, the rest default to nothing.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.AbstractContainerMenu;

@FunctionalInterface
public interface HostLink {
    /** Nothing is connected: everything is dropped. */
    HostLink NONE = (message, actionBar) -> { };

    /** A system message for the player: chat, or the action bar above the hotbar when actionBar. */
    void system(Component message, boolean actionBar);

    /** A vanilla packet for the client (ClientboundBlockEntityDataPacket). */
    default void send(Packet<?> packet) {
    }

    /** The player opened a menu (the link should set the menu's ContainerSynchronizer). */
    default void menuOpened(AbstractContainerMenu menu, int containerId, Component title) {
    }

    /** The open menu was closed on the server. */
    default void menuClosed(AbstractContainerMenu menu) {
    }
}
