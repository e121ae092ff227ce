/*
 * Holds the mutable record of one call: who was invited, who is ringing or joined, and who
 * currently hosts. Participants are keyed by durable phone ID and kept in insertion order, so
 * "first" lookups prefer the host and then earlier invitees. Participants are never removed from
 * the map; leaving is expressed by clearing the active flag, which every "participates" and list
 * query checks. The host starts joined, and promoteHostIfNeeded moves hosting to the earliest
 * still-joined participant when the host drops out.
 */
package com.jalvoto.smartphones.call;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Authoritative state for one one-to-one or multi-party phone call. */
final class PhoneCallSession {
    final UUID id;
    final long startedAt;
    final UUID sourceGroupId;
    final UUID originatorPhoneId;
    /**
     * Insertion order matters: the host is put first, and every findFirst below depends on this
     * ordering.
     */
    final Map<UUID, Participant> participants = new LinkedHashMap<>();

    UUID hostPhoneId;
    String title;
    boolean groupCall;
    long connectedAt;
    PhoneCallState finalState;
    String finalDetail = "";

    PhoneCallSession(UUID id, UUID hostPhoneId, UUID hostEndpointId, long startedAt, boolean groupCall,
            String title, UUID sourceGroupId) {
        this.id = id;
        // The originator stays fixed for the life of the call, while hostPhoneId can change
        // through promoteHostIfNeeded.
        this.originatorPhoneId = hostPhoneId;
        this.hostPhoneId = hostPhoneId;
        this.startedAt = startedAt;
        this.groupCall = groupCall;
        this.title = title == null ? "" : title;
        this.sourceGroupId = sourceGroupId;

        Participant host = new Participant(hostPhoneId, hostEndpointId, hostPhoneId, startedAt);
        host.joined = true;
        host.everJoined = true;
        participants.put(hostPhoneId, host);
    }

    Participant invite(UUID phoneId, UUID endpointId, UUID inviterPhoneId, long now) {
        Participant participant = new Participant(phoneId, endpointId, inviterPhoneId, now);
        participant.ringing = true;
        // Re-inviting a phone already in the map replaces its record with a fresh ringing one. The
        // LinkedHashMap keeps the entry's original position, so ordering does not change.
        participants.put(phoneId, participant);
        return participant;
    }

    Participant byPhone(UUID phoneId) {
        return participants.get(phoneId);
    }

    /**
     * Linear scan that returns the first participant with this endpoint, including inactive ones,
     * or null if none match.
     */
    Participant byEndpoint(UUID endpointId) {
        return participants.values().stream()
                .filter(participant -> participant.endpointId.equals(endpointId))
                .findFirst()
                .orElse(null);
    }

    boolean participates(UUID endpointId) {
        Participant participant = byEndpoint(endpointId);
        return participant != null && participant.active;
    }

    boolean participatesPhone(UUID phoneId) {
        Participant participant = byPhone(phoneId);
        return participant != null && participant.active;
    }

    List<Participant> activeParticipants() {
        return participants.values().stream().filter(participant -> participant.active).toList();
    }

    List<Participant> joinedParticipants() {
        return participants.values().stream()
                .filter(participant -> participant.active && participant.joined)
                .toList();
    }

    List<Participant> ringingParticipants() {
        return participants.values().stream()
                .filter(participant -> participant.active && participant.ringing)
                .toList();
    }

    /**
     * For a ringing participant, the inviter is the natural counterpart. Otherwise the first other
     * active participant is chosen. If there is none, it falls back to any other participant, even
     * an inactive one, and finally to the local participant itself, so the result is never null.
     */
    Participant primaryRemoteFor(Participant local) {
        if (local.ringing) {
            Participant inviter = participants.get(local.invitedByPhoneId);
            if (inviter != null) {
                return inviter;
            }
        }

        return activeParticipants().stream()
                .filter(participant -> participant != local)
                .findFirst()
                .orElseGet(() -> participants.values().stream()
                        .filter(participant -> participant != local)
                        .findFirst()
                        .orElse(local));
    }

    /**
     * If the current host is still active and joined, nothing changes. Otherwise the first joined
     * participant in insertion order becomes host. When nobody is joined, hostPhoneId is left
     * pointing at the departed host.
     */
    void promoteHostIfNeeded() {
        Participant host = participants.get(hostPhoneId);
        if (host != null && host.active && host.joined) {
            return;
        }

        joinedParticipants().stream().findFirst().ifPresent(participant -> hostPhoneId = participant.phoneId);
    }

    /**
     * Per-phone call membership. active turns false when the phone leaves. everJoined remembers
     * whether it ever connected after joined is cleared.
     */
    static final class Participant {
        final UUID phoneId;
        final UUID endpointId;
        final UUID invitedByPhoneId;
        final long invitedAt;
        boolean active = true;
        boolean ringing;
        boolean joined;
        boolean everJoined;
        boolean muted;
        boolean speakerphone;
        String outcome = "";

        Participant(UUID phoneId, UUID endpointId, UUID invitedByPhoneId, long invitedAt) {
            this.phoneId = phoneId;
            this.endpointId = endpointId;
            this.invitedByPhoneId = invitedByPhoneId;
            this.invitedAt = invitedAt;
        }
    }
}
