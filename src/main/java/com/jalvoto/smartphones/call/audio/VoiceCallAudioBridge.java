/*
 * Contract a voice-chat integration implements so phone calls can open, update and close audio
 * channels keyed by call ID and endpoint player ID.
 */
package com.jalvoto.smartphones.call.audio;

import java.util.List;
import java.util.UUID;

/** Minimal server-side lifecycle contract for pluggable call audio. */
public interface VoiceCallAudioBridge {
    boolean isAvailable(UUID endpointPlayerId);

    /**
     * Methods returning boolean report whether the integration accepted the request. The built-in
     * fallback returns false from all three.
     */
    boolean openCall(UUID callId, List<UUID> endpointPlayerIds);

    boolean addParticipant(UUID callId, UUID endpointPlayerId);

    void removeParticipant(UUID callId, UUID endpointPlayerId);

    void setMuted(UUID callId, UUID endpointPlayerId, boolean muted);

    void setSpeakerphone(UUID callId, UUID endpointPlayerId, boolean enabled);

    void closeCall(UUID callId);

    void closeAll();
}
