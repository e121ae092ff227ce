/*
 * Runs the mod's server side inside the test JVM and records what it would send to clients. The
 * constructor loads the mod at most once per JVM, builds a server on the world directory, loads
 * server configs from it and points the static client-bound hook at the frames map, so a later
 * ServerWorld takes over that hook. join captures each player's chat and action-bar text in a
 * second map. send pushes a payload through the client-to-server path and handles it at once.
 * received and last decode the recorded frames by type. close clears both hooks but keeps the
 * recorded maps.
 */
package com.jalvoto.smartphones;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.jalvoto.smartphones.network.SmartphoneNetwork;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.network.NetworkTransport;

/**
 * Test support: the mod loaded on the host stand-in's server side, in this JVM, with players whose
 * client-bound payloads and messages are recorded instead of sent to a client program.
 */
public final class ServerWorld implements AutoCloseable {
    public final MinecraftServer server;
    private final Map<UUID, List<byte[]>> frames = new HashMap<>();
    private final Map<UUID, List<String>> messages = new HashMap<>();

    public ServerWorld(Path worldDir) {
        // The class lock and the isLoaded check mean concurrent or repeated constructions load the
        // mod once and then reuse it.
        synchronized (ServerWorld.class) {
            if (!ModLoader.isLoaded()) ModLoader.load(Dist.DEDICATED_SERVER);
        }
        server = new MinecraftServer(worldDir);
        ConfigTracker.loadServerConfigs(worldDir);
        // Frames are kept per player key in arrival order and are never cleared, so received sees
        // every frame since the player joined.
        NetworkTransport.toClient = (player, channel, frame) ->
                frames.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(frame);
    }

    public ServerPlayer join(String name) {
        // The id comes only from the name, so the same name gives the same id in every world. A
        // player who rejoins after a restart keeps the data stored under that id.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        // Only the text is kept and the actionBar flag is ignored, so chat and action-bar texts
        // share one list in the order they were shown.
        player.connection.setLink((message, actionBar) ->
                messages.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(message.getString()));
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    /** Sends a payload from the player's client, handled at once as the server program would. */
    public void send(ServerPlayer from, PhonePayload payload) {
        // The hook is replaced on every call so the frame is received as coming from this sender.
        // Runnable::run handles it on the calling thread, so its effects are visible as soon as
        // send returns.
        NetworkTransport.toServer = (channel, frame) -> NetworkTransport.receive(channel, frame, from, Runnable::run);
        SmartphoneNetwork.sendToServer(payload);
    }

    /** The payloads of one type sent to the player so far, decoded with the payload's own codec. */
    public <T extends PhonePayload> List<T> received(ServerPlayer player, PhonePayload.Type<T> type,
                                                     PhoneStreamCodec<FriendlyByteBuf, T> codec) {
        List<T> found = new ArrayList<>();
        // A player with no frames gives an empty list, not null.
        for (byte[] frame : frames.getOrDefault(player.m_20148_(), List.of())) {
            FriendlyByteBuf envelope = new FriendlyByteBuf(Unpooled.wrappedBuffer(frame));
            // The envelope holds a leading value that is read and discarded, then the type id,
            // then the body bytes. The reads must keep this order.
            envelope.m_130242_();
            ResourceLocation typeId = envelope.m_130281_();
            byte[] body = envelope.m_130052_();
            // Frames of other types are skipped. The body is decoded from its own buffer, so the
            // codec sees only this payload's bytes.
            if (typeId.equals(type.id())) found.add(codec.decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(body))));
        }
        return found;
    }

    public <T extends PhonePayload> T last(ServerPlayer player, PhonePayload.Type<T> type,
                                           PhoneStreamCodec<FriendlyByteBuf, T> codec) {
        List<T> found = received(player, type, codec);
        // Returns null when no payload of the type arrived.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Chat and action-bar texts the player was shown. */
    public List<String> messages(ServerPlayer player) {
        // When the player has messages, this is the stored list itself, so it keeps growing after
        // the call.
        return messages.getOrDefault(player.m_20148_(), List.of());
    }

    public void tick(int ticks) {
        // Each pass runs one server tick. Zero or a negative count does nothing.
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    @Override
    public void close() {
        // The stopping event lets the mod's stop handlers run before the configs are unloaded.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ConfigTracker.unloadServerConfigs();
        // Clearing the static hooks keeps later tests from writing into this world's maps.
        NetworkTransport.toClient = null;
        NetworkTransport.toServer = null;
    }
}
