// Stand-in for the Simple Voice Chat host (stubs/): the voice chat server of the stand-in's server program. It loads
// the mods' classes marked @ForgeVoicechatPlugin, posts its started and stopped events, counts every online player as
// connected with the voice chat installed (unless the player switched it off), keeps groups, and carries voice as
// text: a microphone packet passes the plugins' MicrophonePacketEvent, then reaches the sender's group, or the
// players within the voice distance when the sender is in no group.
package de.maxhenkel.voicechat.standin;

import de.maxhenkel.voicechat.api.Entity;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.ServerEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VoiceServer implements VoicechatServerApi {
    private static final Logger LOGGER = LoggerFactory.getLogger(VoiceServer.class);
    /** How far, in blocks, a player's voice carries outside a group (the voice chat's default). */
    public static final double VOICE_DISTANCE = 48.0;

    private final MinecraftServer server;
    private final BiConsumer<ServerPlayer, String> hear;
    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();
    private final Set<UUID> disabled = ConcurrentHashMap.newKeySet();
    private final Map<UUID, VoiceGroup> memberships = new ConcurrentHashMap<>();
    private final Map<UUID, VoiceGroup> groups = new ConcurrentHashMap<>();

    private VoiceServer(MinecraftServer server, BiConsumer<ServerPlayer, String> hear) {
        this.server = server;
        this.hear = hear;
    }

    /**
     * Starts the voice chat server: constructs each plugin, lets it initialize and register its events, then posts
     * VoicechatServerStartedEvent. hear(player, line) plays a line of voice ("voice Name: words") to a player.
     */
    public static VoiceServer start(MinecraftServer server, BiConsumer<ServerPlayer, String> hear) {
        VoiceServer voice = new VoiceServer(server, hear);
        for (Class<?> type : ModLoader.annotatedClasses(ForgeVoicechatPlugin.class)) {
            try {
                VoicechatPlugin plugin = (VoicechatPlugin) type.getDeclaredConstructor().newInstance();
                plugin.initialize(voice);
                plugin.registerEvents(new EventRegistration() {
                    @Override
                    public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
                        voice.listeners.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>())
                                .add(event -> onEvent.accept(eventClass.cast(event)));
                    }
                });
                LOGGER.info("Loaded voice chat plugin {}", plugin.getPluginId());
            } catch (ReflectiveOperationException | ClassCastException e) {
                LOGGER.warn("Cannot load voice chat plugin {}", type.getName(), e);
            }
        }
        voice.post(voice.new Started());
        return voice;
    }

    /** Posts VoicechatServerStoppedEvent; every group is gone. */
    public void stop() {
        post(new Stopped());
        memberships.clear();
        groups.clear();
    }

    /** The player switched its voice chat off (or on again). */
    public void setDisabled(ServerPlayer player, boolean off) {
        if (off) disabled.add(player.m_20148_());
        else disabled.remove(player.m_20148_());
    }

    /** The player left the server: it leaves its group. */
    public void disconnect(ServerPlayer player) {
        leave(player.m_20148_());
        disabled.remove(player.m_20148_());
    }

    /** A microphone packet from the player, its words standing for the audio. */
    public void microphone(ServerPlayer sender, String words) {
        Connection connection = getConnectionOf(sender.m_20148_());
        if (connection == null || connection.isDisabled()) return;
        Microphone packet = new Microphone(sender.m_36316_().getName(), words.getBytes(StandardCharsets.UTF_8));
        MicrophoneEvent event = new MicrophoneEvent(connection, packet);
        post(event);
        if (event.isCancelled()) return;
        VoiceGroup group = memberships.get(sender.m_20148_());
        for (ServerPlayer listener : server.m_6846_().m_11314_()) {
            if (listener == sender || disabled.contains(listener.m_20148_())) continue;
            VoiceGroup theirs = memberships.get(listener.m_20148_());
            if (group != null ? group == theirs : theirs == null && near(listener, sender, VOICE_DISTANCE)) {
                play(listener, packet);
            }
        }
    }

    private void play(ServerPlayer listener, Microphone packet) {
        hear.accept(listener, "voice " + packet.speaker + ": " + new String(packet.data, StandardCharsets.UTF_8));
    }

    private static boolean near(ServerPlayer listener, net.minecraft.world.entity.Entity source, double distance) {
        return listener.m_20275_(source.getX(), source.getY(), source.getZ()) <= distance * distance;
    }

    private void post(ServerEvent event) {
        listeners.forEach((type, consumers) -> {
            // Listeners run with no priorities, and those of different event classes run in the
            // map's unspecified order; the voice chat's registration also takes a priority.
            if (type.isInstance(event)) consumers.forEach(consumer -> consumer.accept(event));
        });
    }

    private void leave(UUID player) {
        VoiceGroup group = memberships.remove(player);
        if (group != null && !group.persistent && !memberships.containsValue(group)) groups.remove(group.id);
    }

    // ---- VoicechatServerApi ---------------------------------------------------------------------------------------

    @Override
    public Connection getConnectionOf(UUID playerUuid) {
        ServerPlayer player = server.m_6846_().m_11259_(playerUuid);
        return player == null ? null : new Connection(new Player(player));
    }

    @Override
    public Group.Builder groupBuilder() {
        return new VoiceGroup();
    }

    @Override
    public boolean removeGroup(UUID groupId) {
        VoiceGroup group = groups.remove(groupId);
        if (group == null) return false;
        memberships.values().removeIf(g -> g == group);
        return true;
    }

    @Override
    public EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity) {
        // Only Player objects made by this class pass the cast, so any other Entity throws
        // ClassCastException, where the voice chat takes any entity made by its API.
        return new EntityChannel(((Player) entity).player);
    }

    // ---- the API's objects ----------------------------------------------------------------------------------------

    /** An online player as the API sees it. */
    private record Player(ServerPlayer player) implements de.maxhenkel.voicechat.api.ServerPlayer {
        @Override
        public UUID getUuid() {
            return player.m_20148_();
        }
    }

    private final class Connection implements VoicechatConnection {
        private final Player player;

        Connection(Player player) {
            this.player = player;
        }

        @Override
        public Group getGroup() {
            return memberships.get(player.getUuid());
        }

        @Override
        public void setGroup(Group group) {
            leave(player.getUuid());
            if (group == null) return;
            VoiceGroup joined = (VoiceGroup) group;
            groups.putIfAbsent(joined.id, joined);
            memberships.put(player.getUuid(), joined);
        }

        @Override
        public boolean isConnected() {
            return server.m_6846_().m_11259_(player.getUuid()) != null;
        }

        @Override
        public boolean isDisabled() {
            return disabled.contains(player.getUuid());
        }

        @Override
        public Player getPlayer() {
            return player;
        }
    }

    /**
     * A group and its own builder; a group that is not persistent exists while it has members. Every group is
     * isolated (the one type) and none is listed to players, so name, hidden and type change nothing here.
     */
    private final class VoiceGroup implements Group, Group.Builder {
        private final UUID id = UUID.randomUUID();
        private boolean persistent;

        @Override
        public UUID getId() {
            return id;
        }

        @Override
        public Group.Builder setName(String name) {
            return this;
        }

        @Override
        public Group.Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        @Override
        public Group.Builder setHidden(boolean hidden) {
            return this;
        }

        @Override
        public Group.Builder setType(Type type) {
            return this;
        }

        @Override
        public Group build() {
            if (persistent) groups.put(id, this);
            return this;
        }
    }

    private record Microphone(String speaker, byte[] data) implements MicrophonePacket {
        @Override
        public byte[] getOpusEncodedData() {
            // Holds the UTF-8 bytes of the spoken words, not the Opus audio that the voice chat's
            // packets carry.
            return data;
        }
    }

    /** Plays what it is sent from the entity to the players within its distance that the filter accepts. */
    private final class EntityChannel implements EntityAudioChannel {
        private final ServerPlayer entity;
        private float distance = (float) VOICE_DISTANCE;
        private Predicate<de.maxhenkel.voicechat.api.ServerPlayer> filter = player -> true;

        EntityChannel(ServerPlayer entity) {
            this.entity = entity;
        }

        @Override
        public void send(MicrophonePacket packet) {
            // Only Microphone packets made by this class pass the cast, so any other
            // MicrophonePacket throws ClassCastException, unlike the voice chat, which plays any
            // microphone packet.
            Microphone microphone = (Microphone) packet;
            for (ServerPlayer listener : server.m_6846_().m_11314_()) {
                if (!disabled.contains(listener.m_20148_()) && !listener.m_36316_().getName().equals(microphone.speaker)
                        && near(listener, entity, distance) && filter.test(new Player(listener))) {
                    play(listener, microphone);
                }
            }
        }

        @Override
        public void setFilter(Predicate<de.maxhenkel.voicechat.api.ServerPlayer> filter) {
            this.filter = filter;
        }

        @Override
        public void setDistance(float distance) {
            this.distance = distance;
        }
    }

    private abstract class VoiceEvent implements ServerEvent {
        @Override
        public boolean cancel() {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public VoicechatServerApi getVoicechat() {
            return VoiceServer.this;
        }
    }

    private final class Started extends VoiceEvent implements VoicechatServerStartedEvent {
    }

    private final class Stopped extends VoiceEvent implements VoicechatServerStoppedEvent {
    }

    private final class MicrophoneEvent extends VoiceEvent implements MicrophonePacketEvent {
        private final Connection sender;
        private final Microphone packet;
        private boolean cancelled;

        MicrophoneEvent(Connection sender, Microphone packet) {
            this.sender = sender;
            this.packet = packet;
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public Microphone getPacket() {
            return packet;
        }

        @Override
        public Connection getSenderConnection() {
            return sender;
        }
    }
}
