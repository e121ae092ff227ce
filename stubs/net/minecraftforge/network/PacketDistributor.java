// Stand-in for the Minecraft/Forge host (stubs/): picks who receives a server-to-client message.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only PLAYER is offered here; Forge's class also has targets such as ALL, SERVER, DIMENSION and
 * NEAR.
 */
public class PacketDistributor<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PacketDistributor.class);

    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> (channel, frame) -> {
        NetworkTransport.ToClient transport = NetworkTransport.toClient;
        if (transport == null) {
            LOGGER.warn("No client connection to send {} to {}", channel, player.get());
            return;
        }
        transport.send(player.get(), channel, frame);
    });

    private final Function<Supplier<T>, Sender> targets;

    private PacketDistributor(Function<Supplier<T>, Sender> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(targets.apply(input));
    }

    @FunctionalInterface
    interface Sender {
        void send(ResourceLocation channel, byte[] frame);
    }

    public static final class PacketTarget {
        private final Sender sender;

        PacketTarget(Sender sender) {
            this.sender = sender;
        }

        /** Hands an encoded frame (varint message index + body) to the transport. */
        public void send(ResourceLocation channel, byte[] frame) {
            sender.send(channel, frame);
        }
    }
}
