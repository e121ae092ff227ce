// Stand-in for the Minecraft/Forge host (stubs/): a channel of indexed messages encoded to byte frames (varint index + body).
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkTransport;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    /**
     * Forge also offers a messageBuilder route to registration; this stub has only this method.
     */
    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        Message<M> message = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        if (byIndex.putIfAbsent(index, message) != null) {
            throw new IllegalArgumentException("Message index " + index + " used twice on " + name);
        }
        if (byType.putIfAbsent(messageType, message) != null) {
            throw new IllegalArgumentException("Message type " + messageType.getName() + " registered twice on " + name);
        }
    }

    /** Client to server; dropped with a warning when there is no connection. */
    public <M> void sendToServer(M message) {
        byte[] frame = encode(message, NetworkDirection.PLAY_TO_SERVER);
        BiConsumer<ResourceLocation, byte[]> transport = NetworkTransport.toServer;
        if (transport == null) {
            LOGGER.warn("Not connected to a server; {} on {} dropped", message.getClass().getSimpleName(), name);
            return;
        }
        transport.accept(name, frame);
    }

    /** Server to the target's client(s). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        target.send(name, encode(message, NetworkDirection.PLAY_TO_CLIENT));
    }

    /** Encodes a registered message into a frame: varint index, then the encoder's bytes. */
    public <M> byte[] encode(M message, NetworkDirection direction) {
        Message<M> entry = find(message);
        if (entry.direction().isPresent() && entry.direction().get() != direction) {
            throw new IllegalArgumentException(message.getClass().getName() + " may not be sent " + direction);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            // The index goes out as a varint, where Forge writes a single unsigned byte, so frames
            // here do not match Forge's wire format.
            buffer.m_130130_(entry.index());
            entry.encoder().accept(message, buffer);
            byte[] frame = new byte[buffer.readableBytes()];
            buffer.readBytes(frame);
            return frame;
        } finally {
            buffer.release();
        }
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> find(M message) {
        for (Class<?> type = message.getClass(); type != null; type = type.getSuperclass()) {
            Message<?> entry = byType.get(type);
            if (entry != null) {
                return (Message<M>) entry;
            }
        }
        throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
    }

    /** Decodes a received frame and calls the handler; sender is null on the client. */
    public void handleFrame(byte[] frame, @Nullable ServerPlayer sender, Executor mainThread) {
        NetworkDirection direction = sender != null ? NetworkDirection.PLAY_TO_SERVER : NetworkDirection.PLAY_TO_CLIENT;
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(frame));
        try {
            int index = buffer.m_130242_();
            Message<?> entry = byIndex.get(index);
            if (entry == null) {
                LOGGER.warn("Unknown message index {} on {} dropped", index, name);
                return;
            }
            if (entry.direction().isPresent() && entry.direction().get() != direction) {
                LOGGER.warn("{} arrived going {} on {}; dropped", entry.type().getSimpleName(), direction, name);
                return;
            }
            dispatch(entry, buffer, new NetworkEvent.Context(direction, sender, mainThread));
        } catch (RuntimeException e) {
            LOGGER.error("Failed to decode a frame on {}", name, e);
        } finally {
            buffer.release();
        }
    }

    private <M> void dispatch(Message<M> entry, FriendlyByteBuf buffer, NetworkEvent.Context context) {
        M message = entry.decoder().apply(buffer);
        if (buffer.readableBytes() > 0) {
            LOGGER.warn("{} left {} unread bytes on {}", entry.type().getSimpleName(), buffer.readableBytes(), name);
        }
        entry.handler().accept(message, () -> context);
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /** Client side: does this client accept the server's version of the channel? */
    public boolean clientAcceptsServerVersion(String serverVersion) {
        return clientAcceptedVersions.test(serverVersion);
    }

    /** Server side: does the server accept the client's version of the channel? */
    public boolean serverAcceptsClientVersion(String clientVersion) {
        return serverAcceptedVersions.test(clientVersion);
    }
}
