/*
 * Tracks live voice calls between phones on the server. Each PhoneCallSession sits in a map keyed
 * by call id, with two reverse indexes from player endpoint and from phone id to that call.
 * startCall, startGroupCall and startMessageGroupCall all funnel into startTargets and
 * inviteInternal; client buttons arrive through action, and tick expires unanswered invitations
 * and drops participants whose endpoint or voice link is gone. Every path that closes a whole call
 * goes through finish, which notifies active participants, clears the indexes, closes the audio
 * bridge and writes per-phone history. Public entry points are synchronized on the one shared
 * instance, and the private helpers are only reached from them.
 */
package com.jalvoto.smartphones.call;

import com.jalvoto.smartphones.call.audio.VoiceCallAudio;
import com.jalvoto.smartphones.data.MessageProfile;
import com.jalvoto.smartphones.data.PhoneCallHistoryEntry;
import com.jalvoto.smartphones.data.PhoneContact;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.PhoneGroup;
import com.jalvoto.smartphones.data.PhoneNotificationEntry;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.item.PhoneIdentity;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.SmartphoneNetwork;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;
import com.jalvoto.smartphones.security.PhoneAbuseConfig;
import com.jalvoto.smartphones.security.PhoneAbuseGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PhoneCallManager {
    private static final PhoneCallManager INSTANCE = new PhoneCallManager();
    /**
     * How long an invitation may ring before tick marks it missed. Example: invitedAt 1_000 and
     * now 31_000 gives a difference of 30_000, which meets the limit and expires it.
     */
    private static final long RING_TIMEOUT_MILLIS = 30_000L;

    /**
     * Sessions that are still open; finish removes a session, so a call id missing here means the
     * call is over.
     */
    private final Map<UUID, PhoneCallSession> calls = new HashMap<>();
    /**
     * Reverse index from a participant's endpoint UUID to its call id, kept in step with
     * callByPhone by bind and unbind.
     */
    private final Map<UUID, UUID> callByEndpoint = new HashMap<>();
    /**
     * Reverse index from phone id to call id; a phone appearing here is treated as busy by
     * inviteInternal.
     */
    private final Map<UUID, UUID> callByPhone = new HashMap<>();

    private PhoneCallManager() {
    }

    public static PhoneCallManager get() {
        return INSTANCE;
    }

    /**
     * True only when the phone's call has connected and that phone's participant is both active
     * and joined; a phone that is still ringing returns false.
     */
    public synchronized boolean isConnected(UUID phoneId) {
        UUID callId = callByPhone.get(phoneId);
        PhoneCallSession call = callId == null ? null : calls.get(callId);
        PhoneCallSession.Participant participant = call == null ? null : call.byPhone(phoneId);
        return call != null && call.connectedAt > 0L && participant != null && participant.active && participant.joined;
    }

    public synchronized void startCall(ServerPlayer callerEndpoint, UUID callerPhoneId, UUID calleePhoneId) {
        startTargets(callerEndpoint, callerPhoneId, java.util.List.of(calleePhoneId), false, "", null);
    }

    public synchronized void startGroupCall(
            ServerPlayer callerEndpoint,
            UUID callerPhoneId,
            java.util.List<UUID> targetPhoneIds
    ) {
        startTargets(callerEndpoint, callerPhoneId, targetPhoneIds, true, "", null);
    }

    /**
     * Calls every other member of a saved message group. Because sourceGroupId is passed on,
     * inviteInternal skips the mutual-contact check for these targets, though block checks still
     * apply.
     */
    public synchronized void startMessageGroupCall(
            ServerPlayer callerEndpoint,
            UUID callerPhoneId,
            UUID groupId
    ) {
        SmartphoneSavedData saved = SmartphoneSavedData.get(callerEndpoint.m_20194_());
        PhoneGroup group = saved.group(groupId);
        // An unknown group or a caller who is not a member gets an UNAVAILABLE attempt with a
        // fresh random call id and no remote phone, and no session is created.
        if (group == null || !group.hasMember(callerPhoneId)) {
            sendAttempt(callerEndpoint, UUID.randomUUID(), PhoneCallUpdatePayload.NO_PHONE,
                    PhoneCallState.UNAVAILABLE, "invalid_group", System.currentTimeMillis(), saved);
            return;
        }
        java.util.List<UUID> targets = group.members().stream()
                .map(PhoneContact::id)
                .filter(id -> !id.equals(callerPhoneId))
                .toList();
        startTargets(callerEndpoint, callerPhoneId, targets, true, group.name(), group.id());
    }

    /**
     * Shared body of the three start methods: validates the caller, refuses a second call for the
     * same endpoint or phone, registers the session, then invites each target and keeps the
     * session only if at least one invitation went out.
     */
    private void startTargets(
            ServerPlayer callerEndpoint,
            UUID callerPhoneId,
            java.util.List<UUID> requestedTargets,
            boolean groupCall,
            String title,
            UUID sourceGroupId
    ) {
        MinecraftServer server = callerEndpoint.m_20194_();
        SmartphoneSavedData saved = SmartphoneSavedData.get(server);
        PhoneData callerPhone = saved.phone(callerPhoneId);
        UUID callId = UUID.randomUUID();
        long now = System.currentTimeMillis();
        // The first requested target is only used to label the failure reply and attempt history;
        // NO_PHONE stands in when the list is null or empty.
        UUID firstTarget = requestedTargets == null || requestedTargets.isEmpty()
                ? PhoneCallUpdatePayload.NO_PHONE
                : requestedTargets.get(0);

        // callerFailure consumes a rate-limit slot through PhoneAbuseGuard before the busy check
        // below runs.
        String callerFailure = callerFailure(callerEndpoint, callerPhoneId, callerPhone);
        if (callerFailure.isEmpty() == false) {
            sendAttempt(callerEndpoint, callId, firstTarget, PhoneCallState.UNAVAILABLE,
                    callerFailure, now, saved);
            return;
        }

        // A caller already bound to a call, by endpoint or by phone, gets that call's current
        // state with "already_in_call". If the index holds an id whose session is gone, the
        // request is dropped with no reply.
        UUID existingId = callByEndpoint.get(callerEndpoint.m_20148_());
        if (existingId == null) {
            existingId = callByPhone.get(callerPhoneId);
        }
        if (existingId != null) {
            PhoneCallSession existing = calls.get(existingId);
            if (existing != null) {
                sendCurrent(server, existing, callerEndpoint.m_20148_(), "already_in_call");
            }
            return;
        }

        PhoneCallSession call = new PhoneCallSession(
                callId,
                callerPhoneId,
                callerEndpoint.m_20148_(),
                now,
                groupCall,
                title,
                sourceGroupId
        );
        // The session must be stored and the caller bound before inviting, because inviteInternal
        // checks participation and busy state through these structures.
        calls.put(call.id, call);
        bind(call, call.byPhone(callerPhoneId));

        // The caller takes one slot of the group limit. Example: a limit of 5 allows 4 targets; a
        // limit of 1 or less still allows 1.
        int maximumTargets = Math.max(1, PhoneCallConfig.maxGroupParticipants() - 1);
        // LinkedHashSet removes duplicate ids while keeping request order; nulls and the caller's
        // own phone are dropped before the limit is applied.
        java.util.List<UUID> targets = new LinkedHashSet<>(
                requestedTargets == null ? java.util.List.of() : requestedTargets
        ).stream()
                .filter(id -> id != null && !id.equals(callerPhoneId))
                .limit(maximumTargets)
                .toList();

        // Reported failure when nothing is invited. While invited is still 0 each failure
        // overwrites it, so if every target fails the last target's reason wins. Example: A is
        // offline and B is busy gives "busy"; an empty target list leaves "unavailable".
        String lastFailure = "unavailable";
        int invited = 0;
        for (UUID targetPhoneId : targets) {
            String failure = inviteInternal(
                    server,
                    saved,
                    call,
                    call.byPhone(callerPhoneId),
                    targetPhoneId,
                    sourceGroupId != null
            );
            if (failure.isEmpty()) {
                invited++;
            } else if (invited == 0) {
                lastFailure = failure;
            }
        }

        // With no successful invitation the session is torn down here directly instead of through
        // finish, so no per-participant history is written; only a single outgoing attempt entry
        // for the first target is stored.
        if (invited == 0) {
            unbind(call.byPhone(callerPhoneId), call.id);
            calls.remove(call.id);
            sendAttempt(callerEndpoint, call.id, firstTarget, PhoneCallState.UNAVAILABLE,
                    lastFailure, now, saved);
            addAttemptHistory(saved, callerPhoneId, firstTarget, call.id, "unavailable", now);
            return;
        }
        sendCurrent(server, call, callerEndpoint.m_20148_(), "ringing");
    }

    /**
     * Adds a phone to a call that has already connected. Only an active, joined participant whose
     * endpoint is indexed to this call may invite.
     */
    public synchronized void inviteParticipant(
            ServerPlayer actor,
            UUID callId,
            UUID targetPhoneId
    ) {
        PhoneCallSession call = calls.get(callId);
        PhoneCallSession.Participant inviter = call == null ? null : call.byEndpoint(actor.m_20148_());
        if (call == null
                || inviter == null
                || !inviter.active
                || !inviter.joined
                || call.connectedAt <= 0L
                || !callId.equals(callByEndpoint.get(actor.m_20148_()))) {
            return;
        }
        if (!PhoneAbuseGuard.allowCall(inviter.phoneId)) {
            sendCurrent(actor.m_20194_(), call, actor.m_20148_(), "rate_limited");
            return;
        }
        // The size check counts every active participant, ringing ones included, against
        // maxGroupParticipants.
        if (call.activeParticipants().size() >= PhoneCallConfig.maxGroupParticipants()) {
            sendCurrent(actor.m_20194_(), call, actor.m_20148_(), "group_full");
            return;
        }
        String failure = inviteInternal(
                actor.m_20194_(),
                SmartphoneSavedData.get(actor.m_20194_()),
                call,
                inviter,
                targetPhoneId,
                false
        );
        if (failure.isEmpty() == false) {
            sendCurrent(actor.m_20194_(), call, actor.m_20148_(), failure);
            return;
        }
        // Any successful mid-call invite turns the call into a group call, even if it started
        // one-to-one.
        call.groupCall = true;
        sendAll(actor.m_20194_(), call, "participant_invited");
    }

    /**
     * Returns an empty string when the target was invited, bound and sent an "incoming" update, or
     * a failure code. Checks run in order: invalid target, contact and block rules, the target's
     * privacy setting, whether its endpoint is online, call permissions and voice availability,
     * then whether it is already in a call.
     */
    private String inviteInternal(
            MinecraftServer server,
            SmartphoneSavedData saved,
            PhoneCallSession call,
            PhoneCallSession.Participant inviter,
            UUID targetPhoneId,
            boolean allowSharedGroup
    ) {
        if (targetPhoneId == null
                || targetPhoneId.equals(inviter.phoneId)
                || call.participatesPhone(targetPhoneId)) {
            return "invalid_phone";
        }
        PhoneData inviterPhone = saved.phone(inviter.phoneId);
        PhoneData targetPhone = saved.phone(targetPhoneId);
        // Because && binds tighter than ||, allowSharedGroup only skips the mutual-contact test; a
        // block in either direction always yields "not_contact".
        if (!allowSharedGroup
                && !mutualContacts(inviterPhone, inviter.phoneId, targetPhone, targetPhoneId)
                || inviterPhone.isBlocked(targetPhoneId)
                || targetPhone.isBlocked(inviter.phoneId)) {
            return "not_contact";
        }
        // The target's privacy setting decides, given whether the inviter is one of the target's
        // favorites.
        if (!targetPhone.communicationPrivacy()
                .allowsCall(targetPhone.isFavorite(inviter.phoneId))) {
            return "not_allowed";
        }
        ServerPlayer targetEndpoint = PhoneEndpointResolver.find(server, targetPhoneId);
        if (targetEndpoint == null) {
            return "offline";
        }
        if (!callEnabled(targetPhone)
                || !VoiceCallAudio.bridge().isAvailable(targetEndpoint.m_20148_())) {
            return "voice_unavailable";
        }
        // Busy is checked against both indexes, so a phone already in a call or an endpoint in a
        // call with another phone both count.
        if (callByEndpoint.containsKey(targetEndpoint.m_20148_())
                || callByPhone.containsKey(targetPhoneId)) {
            return "busy";
        }
        PhoneCallSession.Participant target = call.invite(
                targetPhoneId,
                targetEndpoint.m_20148_(),
                inviter.phoneId,
                System.currentTimeMillis()
        );
        bind(call, target);
        sendCurrent(server, call, target.endpointId, "incoming");
        return "";
    }

    /**
     * Returns an empty string when the caller may dial, otherwise the first failing rule: the
     * phone must be bound to this endpoint with the phone app installed and permitted, calls must
     * be enabled server-wide, the rate limit must allow it, and the caller's voice link must be
     * available.
     */
    private String callerFailure(ServerPlayer endpoint, UUID phoneId, PhoneData phone) {
        if (!SmartphoneNetwork.hasBoundPhone(endpoint, phoneId) || !callEnabled(phone)) {
            return "invalid_phone";
        }
        if (!PhoneAbuseConfig.callsEnabled()) {
            return "server_disabled";
        }
        if (!PhoneAbuseGuard.allowCall(phoneId)) {
            return "rate_limited";
        }
        if (!VoiceCallAudio.bridge().isAvailable(endpoint.m_20148_())) {
            return "voice_unavailable";
        }
        return "";
    }

    /**
     * Dispatches a client button press. The actor must be an active participant whose endpoint
     * index points at this very call; unknown action names are ignored.
     */
    public synchronized void action(
            ServerPlayer actor,
            UUID callId,
            String action,
            boolean enabled
    ) {
        PhoneCallSession call = calls.get(callId);
        PhoneCallSession.Participant participant = call == null ? null : call.byEndpoint(actor.m_20148_());
        if (call == null
                || participant == null
                || !participant.active
                || !callId.equals(callByEndpoint.get(actor.m_20148_()))) {
            return;
        }
        switch (action) {
            case "answer" -> answer(actor.m_20194_(), call, participant);
            case "reject" -> reject(actor.m_20194_(), call, participant, "rejected");
            // Ending before anyone connected is reported as "cancelled", afterwards as "ended".
            case "end" -> leave(actor.m_20194_(), call, participant,
                    call.connectedAt > 0L ? "ended" : "cancelled");
            case "mute" -> setMuted(actor.m_20194_(), call, participant, enabled);
            case "speaker" -> setSpeakerphone(actor.m_20194_(), call, participant, enabled);
            default -> {
            }
        }
    }

    /**
     * Only a ringing participant on a valid endpoint can answer. The first answer opens the audio
     * call with the host and the answerer; later answers add the answerer to the already open
     * audio call.
     */
    private void answer(MinecraftServer server, PhoneCallSession call, PhoneCallSession.Participant participant) {
        if (!participant.ringing || !validEndpoint(server, participant.endpointId, participant.phoneId)) {
            return;
        }
        boolean opened;
        if (call.connectedAt <= 0L) {
            PhoneCallSession.Participant host = call.byPhone(call.hostPhoneId);
            // If the host has left or gone offline before the first answer, the whole call ends
            // instead of connecting.
            if (host == null || !host.active || !validEndpoint(server, host.endpointId, host.phoneId)) {
                finish(server, call, PhoneCallState.ENDED, "unavailable");
                return;
            }
            opened = VoiceCallAudio.bridge().openCall(call.id,
                    java.util.List.of(host.endpointId, participant.endpointId));
        } else {
            opened = VoiceCallAudio.bridge().addParticipant(call.id, participant.endpointId);
        }
        // A failed audio open goes through reject, which the participant still qualifies for
        // because ringing has not been cleared yet.
        if (!opened) {
            reject(server, call, participant, "voice_unavailable");
            return;
        }
        participant.ringing = false;
        participant.joined = true;
        participant.everJoined = true;
        participant.outcome = "answered";
        // connectedAt is set only once, so the call's connect time stays that of the first answer.
        if (call.connectedAt <= 0L) {
            call.connectedAt = System.currentTimeMillis();
        }
        sendAll(server, call, "connected");
    }

    /**
     * Declines an invitation for a ringing participant; calls for anyone else do nothing. Detail
     * "rejected" maps to REJECTED, every other detail to UNAVAILABLE.
     */
    private void reject(
            MinecraftServer server,
            PhoneCallSession call,
            PhoneCallSession.Participant participant,
            String detail
    ) {
        if (!participant.ringing) {
            return;
        }
        participant.ringing = false;
        participant.active = false;
        participant.outcome = detail.equals("rejected") ? "rejected" : "unavailable";
        sendTerminal(server, call, participant,
                detail.equals("rejected") ? PhoneCallState.REJECTED : PhoneCallState.UNAVAILABLE,
                detail);
        unbind(participant, call.id);
        // Before connection, the last pending invitation being declined ends the call; the final
        // state is REJECTED only when the detail is "rejected".
        if (call.connectedAt <= 0L && call.ringingParticipants().isEmpty()) {
            finish(server, call,
                    detail.equals("rejected") ? PhoneCallState.REJECTED : PhoneCallState.ENDED,
                    detail);
        } else {
            sendAll(server, call, "participant_declined");
        }
    }

    /**
     * Removes a participant. A ringing one is routed to reject, turning "cancelled" into
     * "rejected". The host leaving before anyone answered ends the whole call.
     */
    private void leave(
            MinecraftServer server,
            PhoneCallSession call,
            PhoneCallSession.Participant participant,
            String detail
    ) {
        if (participant.ringing) {
            reject(server, call, participant, detail.equals("cancelled") ? "rejected" : detail);
            return;
        }
        if (call.connectedAt <= 0L && participant.phoneId.equals(call.hostPhoneId)) {
            finish(server, call, PhoneCallState.ENDED, detail);
            return;
        }
        participant.active = false;
        participant.joined = false;
        // Someone who was ever in the conversation is recorded as answered even though they left;
        // otherwise missed.
        participant.outcome = participant.everJoined ? "answered" : "missed";
        sendTerminal(server, call, participant, PhoneCallState.ENDED, detail);
        VoiceCallAudio.bridge().removeParticipant(call.id, participant.endpointId);
        unbind(participant, call.id);
        // The host may change only after the leaving participant is unbound, so the old host is no
        // longer a candidate.
        call.promoteHostIfNeeded();
        // The call survives only while at least two people are joined or someone is still ringing.
        // Example: three joined, one leaves, two remain and the call continues.
        if (call.joinedParticipants().size() < 2 && call.ringingParticipants().isEmpty()) {
            finish(server, call, PhoneCallState.ENDED, detail);
        } else {
            sendAll(server, call, "participant_left");
        }
    }

    private void setMuted(
            MinecraftServer server,
            PhoneCallSession call,
            PhoneCallSession.Participant participant,
            boolean muted
    ) {
        if (!participant.joined || call.connectedAt <= 0L) {
            return;
        }
        participant.muted = muted;
        VoiceCallAudio.bridge().setMuted(call.id, participant.endpointId, muted);
        sendCurrent(server, call, participant.endpointId, muted ? "muted" : "unmuted");
    }

    private void setSpeakerphone(
            MinecraftServer server,
            PhoneCallSession call,
            PhoneCallSession.Participant participant,
            boolean enabled
    ) {
        if (!participant.joined || call.connectedAt <= 0L) {
            return;
        }
        participant.speakerphone = enabled;
        VoiceCallAudio.bridge().setSpeakerphone(call.id, participant.endpointId, enabled);
        sendCurrent(server, call, participant.endpointId, enabled ? "speaker_on" : "speaker_off");
    }

    /**
     * Iterates over copies because leave and finish remove sessions and change participant state
     * during the loop.
     */
    public synchronized void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        for (PhoneCallSession call : new ArrayList<>(calls.values())) {
            boolean invitationExpired = false;
            for (PhoneCallSession.Participant participant : List.copyOf(call.activeParticipants())) {
                if (participant.ringing && now - participant.invitedAt >= RING_TIMEOUT_MILLIS) {
                    participant.ringing = false;
                    participant.active = false;
                    participant.outcome = "missed";
                    sendTerminal(server, call, participant, PhoneCallState.ENDED, "no_answer");
                    unbind(participant, call.id);
                    invitationExpired = true;
                    continue;
                }
                // Joined participants whose endpoint went offline, lost the bound phone or lost
                // voice are removed as if they left.
                if (participant.joined
                        && (!validEndpoint(server, participant.endpointId, participant.phoneId)
                                || !VoiceCallAudio.bridge().isAvailable(participant.endpointId))) {
                    leave(server, call, participant, "voice_disconnected");
                }
            }
            // leave may already have finished this call, in which case it is skipped.
            if (!calls.containsKey(call.id)) {
                continue;
            }
            PhoneCallSession.Participant host = call.byPhone(call.hostPhoneId);
            // Unconnected calls end when the host is gone; other calls end once no one is ringing
            // and fewer than two are joined. A missed invitation alone only triggers a "no_answer"
            // update to the rest.
            if (call.connectedAt <= 0L && (host == null || !host.active)) {
                finish(server, call, PhoneCallState.ENDED, "unavailable");
            } else if (call.ringingParticipants().isEmpty()
                    && call.joinedParticipants().size() < 2) {
                finish(server, call,
                        PhoneCallState.ENDED,
                        call.connectedAt > 0L ? "ended" : "no_answer");
            } else if (invitationExpired) {
                sendAll(server, call, "no_answer");
            }
        }
    }

    /**
     * Handles an endpoint becoming unusable: an unconnected host ends the call, anyone else leaves
     * it with the given detail.
     */
    public synchronized void endpointUnavailable(
            MinecraftServer server,
            UUID endpointId,
            String detail
    ) {
        UUID callId = callByEndpoint.get(endpointId);
        PhoneCallSession call = callId == null ? null : calls.get(callId);
        PhoneCallSession.Participant participant = call == null ? null : call.byEndpoint(endpointId);
        if (participant == null) {
            return;
        }
        if (participant.phoneId.equals(call.hostPhoneId) && call.connectedAt <= 0L) {
            finish(server, call, PhoneCallState.ENDED, detail);
        } else {
            leave(server, call, participant, detail);
        }
    }

    /**
     * Handles two phones that may no longer talk. With two or fewer active participants the whole
     * call ends; in a larger call only the second phone is removed.
     */
    public synchronized void relationshipUnavailable(
            MinecraftServer server,
            UUID firstPhoneId,
            UUID secondPhoneId,
            String detail
    ) {
        UUID callId = callByPhone.get(firstPhoneId);
        PhoneCallSession call = callId == null ? null : calls.get(callId);
        if (call == null || call.participatesPhone(secondPhoneId) == false) {
            return;
        }
        PhoneCallSession.Participant participant = call.byPhone(secondPhoneId);
        if (call.activeParticipants().size() <= 2) {
            finish(server, call, PhoneCallState.ENDED, detail);
        } else if (participant != null) {
            leave(server, call, participant, detail);
        }
    }

    /**
     * Finishes every open session with "server_stopped", then closes all audio calls on the
     * bridge.
     */
    public synchronized void closeAll(MinecraftServer server) {
        for (PhoneCallSession call : new ArrayList<>(calls.values())) {
            finish(server, call, PhoneCallState.ENDED, "server_stopped");
        }
        VoiceCallAudio.bridge().closeAll();
    }

    /**
     * Single point that closes a call. The containsKey guard makes repeated calls do nothing, so
     * several paths in one tick cannot double-notify or double-record history.
     */
    private void finish(
            MinecraftServer server,
            PhoneCallSession call,
            PhoneCallState finalState,
            String detail
    ) {
        if (!calls.containsKey(call.id)) {
            return;
        }
        call.finalState = finalState;
        call.finalDetail = detail;
        long endedAt = System.currentTimeMillis();
        // Every participant is unbound, but only still-active ones are told the final state; those
        // who already left got their own terminal update earlier.
        for (PhoneCallSession.Participant participant : call.participants.values()) {
            if (participant.active) {
                sendTerminal(server, call, participant, finalState, detail);
            }
            unbind(participant, call.id);
            participant.active = false;
            participant.joined = false;
            participant.ringing = false;
        }
        VoiceCallAudio.bridge().closeCall(call.id);
        calls.remove(call.id);
        storeHistory(server, call, endedAt, finalState);
    }

    /**
     * Writes one history entry per participant and refreshes each online participant's client
     * snapshot.
     */
    private void storeHistory(
            MinecraftServer server,
            PhoneCallSession call,
            long endedAt,
            PhoneCallState finalState
    ) {
        SmartphoneSavedData saved = SmartphoneSavedData.get(server);
        // Duration is whole seconds from first connect. Example: connectedAt 10_000 and endedAt
        // 75_500 give 65; a call that never connected records 0.
        int duration = call.connectedAt <= 0L
                ? 0
                : (int) Math.max(0L, (endedAt - call.connectedAt) / 1000L);
        for (PhoneCallSession.Participant local : call.participants.values()) {
            // The host is paired with the first other participant in iteration order, and everyone
            // else with the host. If the host is no longer among the participants, any other
            // participant is used; a lone participant gets no entry.
            PhoneCallSession.Participant remote = call.participants.values().stream()
                    .filter(candidate -> candidate != local)
                    .filter(candidate -> local.phoneId.equals(call.hostPhoneId)
                            || candidate.phoneId.equals(call.hostPhoneId))
                    .findFirst()
                    .orElseGet(() -> call.participants.values().stream()
                            .filter(candidate -> candidate != local)
                            .findFirst()
                            .orElse(null));
            if (remote == null) {
                continue;
            }
            // An explicit outcome wins; otherwise one is derived from whether this phone joined a
            // connected call, then from the final state.
            String outcome = local.outcome.isBlank()
                    ? local.everJoined && call.connectedAt > 0L
                    ? "answered"
                    : finalState == PhoneCallState.REJECTED ? "rejected"
                    : finalState == PhoneCallState.UNAVAILABLE ? "unavailable" : "missed"
                    : local.outcome;
            String direction = local.phoneId.equals(call.originatorPhoneId) ? "outgoing" : "incoming";
            PhoneCallHistoryEntry entry = historyEntry(
                    saved,
                    local.phoneId,
                    call.id,
                    remote.phoneId,
                    direction,
                    outcome,
                    call.startedAt,
                    local.everJoined ? call.connectedAt : 0L,
                    endedAt,
                    local.everJoined ? duration : 0
            );
            saved.mutate(local.phoneId, data -> {
                data.addCallHistory(entry);
                // Only incoming calls with a missed outcome also produce a call notification,
                // titled with the remote's display name.
                if ("incoming".equals(direction) && "missed".equals(outcome)) {
                    data.addNotification(new PhoneNotificationEntry(
                            "call",
                            remote.phoneId,
                            entry.otherName(),
                            entry.otherName(),
                            "Chamada perdida",
                            endedAt
                    ));
                }
            });
            ServerPlayer endpoint = server.m_6846_().m_11259_(local.endpointId);
            if (endpoint != null) {
                SmartphoneNetwork.sendSnapshot(endpoint, local.phoneId);
            }
        }
    }

    /**
     * Records a failed outgoing attempt on the caller's phone only; nothing is stored when there
     * was no target.
     */
    private void addAttemptHistory(
            SmartphoneSavedData saved,
            UUID callerPhoneId,
            UUID calleePhoneId,
            UUID callId,
            String outcome,
            long now
    ) {
        if (PhoneCallUpdatePayload.NO_PHONE.equals(calleePhoneId)) {
            return;
        }
        PhoneCallHistoryEntry entry = historyEntry(saved, callerPhoneId, callId,
                calleePhoneId, "outgoing", outcome, now, 0L, now, 0);
        saved.mutate(callerPhoneId, data -> data.addCallHistory(entry));
    }

    /**
     * Builds an entry from the local phone's view: the local contact nickname for the remote is
     * preferred, falling back to its display name and then the fixed fallback name.
     */
    private static PhoneCallHistoryEntry historyEntry(
            SmartphoneSavedData saved,
            UUID localPhoneId,
            UUID callId,
            UUID remotePhoneId,
            String direction,
            String outcome,
            long startedAt,
            long connectedAt,
            long endedAt,
            int duration
    ) {
        PhoneData remote = saved.phone(remotePhoneId);
        String nickname = saved.phone(localPhoneId).contactNickname(remotePhoneId);
        String name = nickname.isBlank() ? displayName(remote, "Jogador") : nickname;
        return new PhoneCallHistoryEntry(
                callId,
                remotePhoneId,
                name,
                number(remotePhoneId, remote),
                direction,
                outcome,
                startedAt,
                connectedAt,
                endedAt,
                duration
        );
    }

    /**
     * Sends a one-off update for an attempt that has no session. With no remote phone, a blank
     * PhoneData stands in and the name and number sent are empty and 0.
     */
    private void sendAttempt(
            ServerPlayer player,
            UUID callId,
            UUID remotePhoneId,
            PhoneCallState state,
            String detail,
            long startedAt,
            SmartphoneSavedData saved
    ) {
        PhoneData remote = PhoneCallUpdatePayload.NO_PHONE.equals(remotePhoneId)
                ? new PhoneData()
                : saved.phone(remotePhoneId);
        PacketDistributor.sendToPlayer(player, new PhoneCallUpdatePayload(
                callId, state.name(), remotePhoneId,
                PhoneCallUpdatePayload.NO_PHONE.equals(remotePhoneId)
                        ? "" : displayName(remote, "Jogador"),
                PhoneCallUpdatePayload.NO_PHONE.equals(remotePhoneId)
                        ? 0 : number(remotePhoneId, remote),
                startedAt, 0L, System.currentTimeMillis(), false, false, detail,
                false, "", java.util.List.of()
        ));
    }

    /**
     * Only active participants are updated; those who left or declined have already had their
     * terminal update.
     */
    private void sendAll(MinecraftServer server, PhoneCallSession call, String detail) {
        for (PhoneCallSession.Participant participant : call.activeParticipants()) {
            sendCurrent(server, call, participant.endpointId, detail);
        }
    }

    /**
     * Projects the call state for one participant: ringing shows INCOMING, a connected call shows
     * CONNECTED, and a caller still waiting shows OUTGOING.
     */
    private void sendCurrent(
            MinecraftServer server,
            PhoneCallSession call,
            UUID endpointId,
            String detail
    ) {
        PhoneCallSession.Participant local = call.byEndpoint(endpointId);
        if (local == null || !local.active) {
            return;
        }
        PhoneCallState projected = local.ringing
                ? PhoneCallState.INCOMING
                : call.connectedAt > 0L ? PhoneCallState.CONNECTED : PhoneCallState.OUTGOING;
        sendUpdate(server, call, local, projected, detail);
    }

    private void sendTerminal(
            MinecraftServer server,
            PhoneCallSession call,
            PhoneCallSession.Participant local,
            PhoneCallState state,
            String detail
    ) {
        sendUpdate(server, call, local, state, detail);
    }

    /**
     * Sends one participant its own view: the remote chosen by primaryRemoteFor, its mute and
     * speaker flags, and a list of active participants labelled ringing, connected or left.
     * Offline endpoints are skipped silently.
     */
    private void sendUpdate(
            MinecraftServer server,
            PhoneCallSession call,
            PhoneCallSession.Participant local,
            PhoneCallState state,
            String detail
    ) {
        ServerPlayer endpoint = server.m_6846_().m_11259_(local.endpointId);
        if (endpoint == null) {
            return;
        }
        SmartphoneSavedData saved = SmartphoneSavedData.get(server);
        PhoneCallSession.Participant remote = call.primaryRemoteFor(local);
        PhoneData remotePhone = saved.phone(remote.phoneId);
        java.util.List<PhoneCallUpdatePayload.Participant> participants = call.activeParticipants()
                .stream()
                .map(participant -> new PhoneCallUpdatePayload.Participant(
                        participant.phoneId,
                        displayName(saved.phone(participant.phoneId), "Jogador"),
                        participant.ringing ? "ringing" : participant.joined ? "connected" : "left"
                ))
                .toList();
        // The call is shown as a group when flagged so or when more than two participants are
        // active.
        boolean group = call.groupCall || participants.size() > 2;
        PacketDistributor.sendToPlayer(endpoint, new PhoneCallUpdatePayload(
                call.id,
                state.name(),
                remote.phoneId,
                displayName(remotePhone, "Jogador"),
                number(remote.phoneId, remotePhone),
                call.startedAt,
                call.connectedAt,
                System.currentTimeMillis(),
                local.muted,
                local.speakerphone,
                detail,
                group,
                call.title,
                participants
        ));
    }

    private void bind(PhoneCallSession call, PhoneCallSession.Participant participant) {
        callByEndpoint.put(participant.endpointId, call.id);
        callByPhone.put(participant.phoneId, call.id);
    }

    /**
     * Two-argument remove clears an index entry only if it still points at this call, so a mapping
     * to a different call is left alone.
     */
    private void unbind(PhoneCallSession.Participant participant, UUID callId) {
        callByEndpoint.remove(participant.endpointId, callId);
        callByPhone.remove(participant.phoneId, callId);
    }

    /**
     * An endpoint counts as valid only if it is online and still has the given phone bound.
     */
    private static boolean validEndpoint(MinecraftServer server, UUID endpointId, UUID phoneId) {
        ServerPlayer endpoint = server.m_6846_().m_11259_(endpointId);
        return endpoint != null && SmartphoneNetwork.hasBoundPhone(endpoint, phoneId);
    }

    /**
     * Calling needs the phone app installed with both its network and microphone permissions
     * granted.
     */
    private static boolean callEnabled(PhoneData phone) {
        return phone.isAppInstalled("phone")
                && phone.isPermissionGranted("phone", "network")
                && phone.isPermissionGranted("phone", "microphone");
    }

    private static boolean mutualContacts(
            PhoneData caller,
            UUID callerId,
            PhoneData callee,
            UUID calleeId
    ) {
        return hasContact(caller, calleeId) && hasContact(callee, callerId);
    }

    private static boolean hasContact(PhoneData phone, UUID target) {
        return phone.contacts().stream().map(PhoneContact::id).anyMatch(target::equals);
    }

    /**
     * Prefers the Minecraft name, then the phone owner's name, then the fallback, and passes the
     * result through the message profile's resolvedName.
     */
    private static String displayName(PhoneData data, String fallback) {
        String account = data.minecraftName().isBlank() ? data.phoneOwnerName() : data.minecraftName();
        MessageProfile profile = data.messageProfile();
        return profile.resolvedName(account.isBlank() ? fallback : account);
    }

    /**
     * Uses the stored number when positive, otherwise the number PhoneIdentity derives from the
     * phone id.
     */
    private static int number(UUID phoneId, PhoneData data) {
        return data.phoneNumber() > 0 ? data.phoneNumber() : PhoneIdentity.phoneNumber(phoneId);
    }
}
