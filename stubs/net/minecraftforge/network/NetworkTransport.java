// Stand-in for the Minecraft/Forge host (stubs/): hooks through which channel frames leave and arrive (set by the programs).
package net.minecraftforge.network;

import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkTransport {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkTransport.class);

    /** Client side: carries (channel, frame) to the server. Null while not connected. */
    public static volatile BiConsumer<ResourceLocation, byte[]> toServer;

    /** Server side: carries a frame to one player's client. */
    public static volatile ToClient toClient;

    @FunctionalInterface
    public interface ToClient {
        void send(ServerPlayer player, ResourceLocation channel, byte[] frame);
    }

    private NetworkTransport() {
    }

    /**
     * A frame arrived: sender is the ServerPlayer on the server, null on the client. Handlers run
     * here and queue their work on mainThread through NetworkEvent.Context.enqueueWork.
     */
    public static void receive(ResourceLocation channel, byte[] frame, @Nullable ServerPlayer sender, Executor mainThread) {
        SimpleChannel target = NetworkRegistry.findChannel(channel);
        if (target == null) {
            LOGGER.warn("Frame for unknown channel {} dropped", channel);
            return;
        }
        target.handleFrame(frame, sender, mainThread);
    }
}
