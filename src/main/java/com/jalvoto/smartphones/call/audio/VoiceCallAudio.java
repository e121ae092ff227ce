/*
 * Holds the single process-wide audio bridge that call code talks to. A built-in fallback whose
 * methods do nothing and report false stays in place until an integration installs its own bridge.
 * Uninstalling restores the fallback, but only for the bridge that is currently installed.
 */
package com.jalvoto.smartphones.call.audio;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Optional hook through which a voice chat integration can provide audio for phone calls.
 * Until an implementation is installed, a no-op bridge reports audio as unavailable.
 */
public final class VoiceCallAudio {
    private static final VoiceCallAudioBridge UNAVAILABLE = new VoiceCallAudioBridge() {
        @Override public boolean isAvailable(UUID endpointPlayerId) {
            return false;
        }
        @Override public boolean openCall(UUID callId, List<UUID> endpointPlayerIds) {
            return false;
        }
        @Override public boolean addParticipant(UUID callId, UUID endpointPlayerId) {
            return false;
        }
        @Override public void removeParticipant(UUID callId, UUID endpointPlayerId) {}
        @Override public void setMuted(UUID callId, UUID endpointPlayerId, boolean muted) {}
        @Override public void setSpeakerphone(UUID callId, UUID endpointPlayerId, boolean enabled) {}
        @Override public void closeCall(UUID callId) {}
        @Override public void closeAll() {}
    };

    /**
     * volatile so a bridge installed on one thread is seen by server-thread callers without extra
     * locking.
     */
    private static volatile VoiceCallAudioBridge bridge = UNAVAILABLE;

    private VoiceCallAudio() {
    }

    public static VoiceCallAudioBridge bridge() {
        return bridge;
    }

    public static boolean installed() {
        // Identity comparison against the fallback instance, so any installed implementation
        // counts as installed.
        return bridge != UNAVAILABLE;
    }

    public static void install(VoiceCallAudioBridge implementation) {
        bridge = Objects.requireNonNull(implementation, "implementation");
    }

    /**
     * A stale or different implementation is ignored. The active one gets closeAll before the
     * fallback replaces it, so no calls stay open in a detached bridge.
     */
    public static void uninstall(VoiceCallAudioBridge implementation) {
        if (bridge != implementation) {
            return;
        }
        implementation.closeAll();
        bridge = UNAVAILABLE;
    }
}
