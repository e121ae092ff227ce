/*
 * Holds the client's single view of the current phone call. The view is replaced as a whole from
 * each server update payload, or reset to an idle placeholder. A revision counter increases on
 * every replace or clear, so readers can detect changes by comparing numbers instead of contents.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.call.PhoneCallState;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;

import java.util.List;
import java.util.UUID;

public final class ClientCallState {

    private static final UUID NO_CALL = new UUID(0L, 0L);

    private static CallView current = idle();
    private static long revision;

    private ClientCallState() {}

    public static CallView get() {
        return current;
    }

    public static long revision() {
        return revision;
    }

    /**
     * Outgoing, incoming and connected count as active; IDLE and any other state do not.
     */
    public static boolean active() {
        return switch (current.state()) {
            case OUTGOING, INCOMING, CONNECTED -> true;
            default -> false;
        };
    }

    public static void receive(PhoneCallUpdatePayload payload) {
        PhoneCallState state = PhoneCallState.fromNetwork(payload.state());
        long connectedAt = payload.connectedAt();
        // Converts the server's connect time to the local clock by keeping only the elapsed span.
        // For example, serverTime 50000 and connectedAt 20000 give 30000 ms, so connectedAt
        // becomes local now minus 30000. A negative span is clamped to zero.
        if (state == PhoneCallState.CONNECTED && connectedAt > 0L) {
            long connectedDuration = Math.max(0L, payload.serverTime() - connectedAt);
            connectedAt = System.currentTimeMillis() - connectedDuration;
        }
        current = new CallView(
                payload.callId(),
                state,
                payload.remotePhoneId(),
                payload.remoteName(),
            payload.remoteNumber(),
                payload.startedAt(),
                connectedAt,
                payload.muted(),
                payload.speakerphone(),
                payload.detail(),
                payload.groupCall(),
                payload.callName(),
                payload.participants());
        // Bumped even when the new payload matches the old view, so every received update counts
        // as a change.
        revision++;
    }

    public static void clear() {
        current = idle();
        revision++;
    }

    private static CallView idle() {
        return new CallView(
                NO_CALL,
                PhoneCallState.IDLE,
                PhoneCallUpdatePayload.NO_PHONE,
                "",
                0,
                0L,
                0L,
                false,
                false,
                "",
                false,
                "",
                List.of());
    }

    public record CallView(
            UUID callId,
            PhoneCallState state,
            UUID remotePhoneId,
            String remoteName,
            int remoteNumber,
            long startedAt,
            long connectedAt,
            boolean muted,
            boolean speakerphone,
            String detail,
            boolean groupCall,
            String callName,
            List<PhoneCallUpdatePayload.Participant> participants) {

        /**
         * Turns a null call name into an empty string and stores an unmodifiable copy of the
         * participants. Later changes to the payload's list therefore cannot alter the view.
         */
        public CallView {
            callName = callName == null ? "" : callName;
            participants = List.copyOf(participants == null
                    ? List.of()
                    : participants);
        }
    }
}
