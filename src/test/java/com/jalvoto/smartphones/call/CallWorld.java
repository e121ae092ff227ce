/*
 * Sets up the server world for call tests. The constructor writes any given security and calls
 * configs, starts a ServerWorld on them, and installs a voice bridge that logs every request.
 * player joins someone holding their own bound phone, and contacts links phones to each other in
 * the saved data. The remaining helpers read the call updates sent to a player and the newest
 * call-history entry. close shuts the world and then removes the bridge, so each test must close
 * its CallWorld.
 */
package com.jalvoto.smartphones.call;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.call.audio.VoiceCallAudio;
import com.jalvoto.smartphones.call.audio.VoiceCallAudioBridge;
import com.jalvoto.smartphones.data.PhoneCallHistoryEntry;
import com.jalvoto.smartphones.data.PhoneContact;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.item.PhoneIdentity;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;
import com.jalvoto.smartphones.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Test support: a ServerWorld with phone holders and a recording voice bridge installed. */
final class CallWorld implements AutoCloseable {
    /** No call-attempt cooldown and a high per-minute limit, so one test may place many calls. */
    static final String NO_COOLDOWN = "[rateLimits]\ncallCooldownSeconds = 0\ncallAttemptsPerMinute = 100\n";

    final ServerWorld world;
    /**
     * Tests read its log and fill its down set to control availability.
     */
    final Bridge bridge = new Bridge();

    /** securityToml / callsToml (null = defaults) are written to serverconfig/ before the world loads. */
    CallWorld(Path dir, String securityToml, String callsToml) throws IOException {
        // Files are written before ServerWorld is built, because its constructor loads the configs
        // from them.
        Files.createDirectories(dir.resolve("serverconfig"));
        if (securityToml != null) Files.writeString(dir.resolve("serverconfig/jalvoto-smartphones-security.toml"), securityToml);
        if (callsToml != null) Files.writeString(dir.resolve("serverconfig/jalvoto-smartphones-calls.toml"), callsToml);
        world = new ServerWorld(dir);
        VoiceCallAudio.install(bridge);
    }

    /** Joins a player holding a smartphone bound to their own id. */
    ServerPlayer player(String name) {
        ServerPlayer player = world.join(name);
        ItemStack phone = new ItemStack(ModItems.SMARTPHONE.get());
        PhoneIdentity.bindPhone(phone, player.m_20148_(), name);
        // The phone is bound to the player's own id, which is the same key phone(player) reads the
        // saved data with.
        player.m_150109_().m_36054_(phone);
        return player;
    }

    /** Makes every given phone a contact of every other. */
    void contacts(UUID... phones) {
        // Every ordered pair of distinct phones gets one contact entry, so n phones make n(n-1)
        // entries. All of them are named "c".
        for (UUID owner : phones) {
            for (UUID other : phones) {
                if (!owner.equals(other)) saved().mutate(owner, data -> data.addContact(new PhoneContact(other, "c")));
            }
        }
    }

    void send(ServerPlayer from, PhonePayload payload) {
        world.send(from, payload);
    }

    List<PhoneCallUpdatePayload> updates(ServerPlayer player) {
        // Only frames of the call-update type are decoded. Other payloads sent to the player are
        // skipped.
        return world.received(player, PhoneCallUpdatePayload.TYPE, PhoneCallUpdatePayload.STREAM_CODEC);
    }

    PhoneCallUpdatePayload last(ServerPlayer player) {
        return world.last(player, PhoneCallUpdatePayload.TYPE, PhoneCallUpdatePayload.STREAM_CODEC);
    }

    /** "STATE detail" of the player's last call update, or null when none came. */
    String state(ServerPlayer player) {
        PhoneCallUpdatePayload last = last(player);
        // Gives, for example, the state followed by a space and its detail. It returns null when
        // the player never got an update.
        return last == null ? null : last.state() + " " + last.detail();
    }

    /** "direction outcome" of the newest call-history entry on the player's phone, or null. */
    String history(ServerPlayer player) {
        List<PhoneCallHistoryEntry> history = phone(player).callHistory();
        // Reads only the first entry and returns null when the history is empty.
        return history.isEmpty() ? null : history.get(0).direction() + " " + history.get(0).outcome();
    }

    SmartphoneSavedData saved() {
        return SmartphoneSavedData.get(world.server);
    }

    PhoneData phone(ServerPlayer player) {
        return saved().phone(player.m_20148_());
    }

    @Override
    public void close() {
        world.close();
        // Removed after the world is closed, so anything that runs while the server stops still
        // finds the bridge.
        VoiceCallAudio.uninstall(bridge);
    }

    /** Voice bridge that accepts everything except endpoints marked down, and logs what it was asked. */
    static final class Bridge implements VoiceCallAudioBridge {
        final Set<UUID> down = new HashSet<>();
        final List<String> log = new ArrayList<>();

        /**
         * An endpoint is unavailable only while it is in down. Every other request succeeds.
         */
        @Override public boolean isAvailable(UUID endpoint) { return !down.contains(endpoint); }
        /**
         * Records only the number of endpoints, so tests can tell a two-way call from a group call
         * in the log.
         */
        @Override public boolean openCall(UUID callId, List<UUID> endpoints) { log.add("open " + endpoints.size()); return true; }
        @Override public boolean addParticipant(UUID callId, UUID endpoint) { log.add("add"); return true; }
        @Override public void removeParticipant(UUID callId, UUID endpoint) { log.add("remove"); }
        @Override public void setMuted(UUID callId, UUID endpoint, boolean muted) { log.add("mute " + muted); }
        @Override public void setSpeakerphone(UUID callId, UUID endpoint, boolean on) { log.add("speaker " + on); }
        @Override public void closeCall(UUID callId) { log.add("close"); }
        @Override public void closeAll() { log.add("closeAll"); }
    }
}
