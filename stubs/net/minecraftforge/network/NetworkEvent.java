// Stand-in for the Minecraft/Forge host (stubs/): holds the context handed to SimpleChannel message handlers.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike Forge's, this NetworkEvent is not an Event and is never posted on a bus; only its Context
 * is used.
 */
public final class NetworkEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkEvent.class);

    private NetworkEvent() {
    }

    public static final class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private final Executor mainThread;
        private volatile boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender, Executor mainThread) {
            this.direction = direction;
            this.sender = sender;
            this.mainThread = mainThread;
        }

        /**
         * Runs the work on the receiving side's main thread; failures are logged. Already on that thread (the
         * programs hand frames over there in arrival order), it runs at once, so it keeps its place among the
         * player's other packets.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            boolean onMainThread = mainThread instanceof MinecraftServer server ? server.isSameThread()
                    : mainThread instanceof Minecraft minecraft && minecraft.isSameThread();
            return CompletableFuture.runAsync(() -> {
                try {
                    work.run();
                } catch (RuntimeException | Error e) {
                    LOGGER.error("Error handling a network message", e);
                    throw e;
                }
            }, onMainThread ? Runnable::run : mainThread);
        }

        /** The player who sent the message, or null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
