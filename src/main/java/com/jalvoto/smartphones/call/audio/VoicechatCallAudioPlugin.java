/*
 * Bridges phone calls onto Simple Voice Chat groups. The started and stopped events set api and
 * install or uninstall this instance with VoiceCallAudio. openCall creates one group per call and
 * adds each player. addParticipant, removeParticipant, setMuted and setSpeakerphone then edit that
 * call's entry in the calls map, and closeCall or closeAll empty it and delete the group.
 * onMicrophone reads the same map for every packet, cancelling muted speech and copying other
 * speech to speakerphone channels. Shared state lives in concurrent collections and the volatile
 * api, which methods read once into a local and return early on when it is null.
 */
package com.jalvoto.smartphones.call.audio;

import com.jalvoto.smartphones.JalvotoSmartphones;
import com.jalvoto.smartphones.call.PhoneCallConfig;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Call audio through Simple Voice Chat. The voice chat loads this plugin; while its server runs the
 * plugin is the installed bridge. Each call is one hidden, isolated, non-persistent voice chat group,
 * so its participants hear each other and nobody else.
 */
@ForgeVoicechatPlugin
public final class VoicechatCallAudioPlugin implements VoicechatPlugin, VoiceCallAudioBridge {
    /** One open call: its group, its members, who is muted, and each speakerphone's channel. */
    private record Call(Group group, Set<UUID> members, Set<UUID> muted, Map<UUID, EntityAudioChannel> speakers) {
    }

    /**
     * Keyed by the call id given to openCall. An entry lives from openCall until closeCall removes
     * it.
     */
    private final Map<UUID, Call> calls = new ConcurrentHashMap<>();
    /**
     * Null until the voice chat server starts and again after it stops. Reading it once per method
     * keeps a stop mid-call from turning it null between two checks.
     */
    private volatile VoicechatServerApi api;

    @Override
    public String getPluginId() {
        return JalvotoSmartphones.MOD_ID;
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        // api is set before install, so the bridge works as soon as VoiceCallAudio holds it.
        registration.registerEvent(VoicechatServerStartedEvent.class, event -> {
            api = event.getVoicechat();
            VoiceCallAudio.install(this);
        });
        // Uninstalls first, then clears api. Calls still in the map are not closed by this
        // handler.
        registration.registerEvent(VoicechatServerStoppedEvent.class, event -> {
            VoiceCallAudio.uninstall(this);
            api = null;
        });
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophone);
    }

    /**
     * A muted participant's packet reaches nobody; another participant's also plays from each
     * speakerphone in its call.
     */
    private void onMicrophone(MicrophonePacketEvent event) {
        VoicechatConnection sender = event.getSenderConnection();
        // Packets without a sender connection are left untouched.
        if (sender == null) {
            return;
        }
        UUID senderId = sender.getPlayer().getUuid();
        // The scan stops at the first call whose members include the sender. The packet is handled
        // by that call alone.
        for (Call call : calls.values()) {
            if (!call.members.contains(senderId)) {
                continue;
            }
            if (call.muted.contains(senderId)) {
                event.cancel();
                return;
            }
            call.speakers.forEach((speaker, channel) -> {
                // A speaker never replays its own owner. For example, in a call of A and B with
                // both on speaker, A's packet goes only to B's channel and so reaches players near
                // B.
                if (!speaker.equals(senderId)) {
                    channel.send(event.getPacket());
                }
            });
            return;
        }
    }

    /** The player's voice chat is there, connected and not switched off. */
    @Override
    public boolean isAvailable(UUID endpointPlayerId) {
        VoicechatServerApi voicechat = api;
        VoicechatConnection connection = voicechat == null ? null : voicechat.getConnectionOf(endpointPlayerId);
        return connection != null && connection.isConnected() && !connection.isDisabled();
    }

    @Override
    public boolean openCall(UUID callId, List<UUID> endpointPlayerIds) {
        VoicechatServerApi voicechat = api;
        // All or nothing: if any listed player is unavailable, no group is created and nothing is
        // stored. An empty list passes allMatch and opens a call with no members.
        if (voicechat == null || !endpointPlayerIds.stream().allMatch(this::isAvailable)) {
            return false;
        }
        Group group = voicechat.groupBuilder()
                .setName("Phone call")
                .setHidden(true)
                .setPersistent(false)
                .setType(Group.Type.ISOLATED)
                .build();
        // The call is stored before anyone is added, because addParticipant finds it by id in the
        // map.
        calls.put(callId, new Call(group, ConcurrentHashMap.newKeySet(), ConcurrentHashMap.newKeySet(),
                new ConcurrentHashMap<>()));
        endpointPlayerIds.forEach(id -> addParticipant(callId, id));
        return true;
    }

    @Override
    public boolean addParticipant(UUID callId, UUID endpointPlayerId) {
        Call call = calls.get(callId);
        VoicechatServerApi voicechat = api;
        if (call == null || voicechat == null || !isAvailable(endpointPlayerId)) {
            return false;
        }
        // getConnectionOf is expected to be non-null here, since isAvailable has just required a
        // connection for this id.
        voicechat.getConnectionOf(endpointPlayerId).setGroup(call.group);
        call.members.add(endpointPlayerId);
        return true;
    }

    @Override
    public void removeParticipant(UUID callId, UUID endpointPlayerId) {
        Call call = calls.get(callId);
        // Unknown calls and non-members are ignored. Because remove returns false the second time,
        // removing a player twice is a no-op.
        if (call == null || !call.members.remove(endpointPlayerId)) {
            return;
        }
        // Mute and speaker entries are dropped with the member, so both collections only ever
        // refer to current members.
        call.muted.remove(endpointPlayerId);
        call.speakers.remove(endpointPlayerId);
        VoicechatServerApi voicechat = api;
        VoicechatConnection connection = voicechat == null ? null : voicechat.getConnectionOf(endpointPlayerId);
        // The group is cleared only while the player still sits in this call's group. A player who
        // has moved to another group is not pulled out of it.
        if (connection != null && connection.getGroup() != null
                && connection.getGroup().getId().equals(call.group.getId())) {
            connection.setGroup(null);
        }
    }

    @Override
    public void setMuted(UUID callId, UUID endpointPlayerId, boolean muted) {
        Call call = calls.get(callId);
        // Mute applies only to current members. removeParticipant drops the flag again.
        if (call == null || !call.members.contains(endpointPlayerId)) {
            return;
        }
        if (muted) {
            call.muted.add(endpointPlayerId);
        } else {
            call.muted.remove(endpointPlayerId);
        }
    }

    /**
     * With the speaker on, the other participants' voice also plays from this player to the players
     * within the configured distance who are not in the call.
     */
    @Override
    public void setSpeakerphone(UUID callId, UUID endpointPlayerId, boolean enabled) {
        Call call = calls.get(callId);
        VoicechatServerApi voicechat = api;
        if (call == null || voicechat == null || !call.members.contains(endpointPlayerId)) {
            return;
        }
        if (!enabled) {
            // Switching off just forgets the channel, and onMicrophone stops sending to it from
            // the next packet.
            call.speakers.remove(endpointPlayerId);
            return;
        }
        VoicechatConnection connection = voicechat.getConnectionOf(endpointPlayerId);
        EntityAudioChannel channel = connection == null ? null
                : voicechat.createEntityAudioChannel(UUID.randomUUID(), connection.getPlayer());
        if (channel != null) {
            channel.setDistance(PhoneCallConfig.speakerphoneDistance());
            // The filter reads the live members set, so players who join the call later are
            // excluded too, and players who leave start hearing the speaker.
            channel.setFilter(listener -> !call.members.contains(listener.getUuid()));
            call.speakers.put(endpointPlayerId, channel);
        }
    }

    @Override
    public void closeCall(UUID callId) {
        Call call = calls.get(callId);
        if (call == null) {
            return;
        }
        // Iterates over a copy, because removeParticipant removes from members during the loop.
        List.copyOf(call.members).forEach(id -> removeParticipant(callId, id));
        // The entry is removed only after the members, because removeParticipant needs it to find
        // the call.
        calls.remove(callId);
        VoicechatServerApi voicechat = api;
        if (voicechat != null) {
            voicechat.removeGroup(call.group.getId());
        }
    }

    @Override
    public void closeAll() {
        // Copies the keys, because closeCall removes entries while the loop runs.
        List.copyOf(calls.keySet()).forEach(this::closeCall);
    }
}
