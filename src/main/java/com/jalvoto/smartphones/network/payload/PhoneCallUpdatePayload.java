/*
 * Carries one snapshot of a phone call as a network payload: call and remote ids, state, remote
 * name and number, three timestamps, mute and speaker flags, a detail string, group-call data and
 * up to 16 participants. The compact constructor fills defaults before the codec sees the record.
 * STREAM_CODEC writes the fields in one fixed order, and the decoder reads them back in that same
 * order. readParticipants rejects any participant count outside 0 to 16, which matches the cap the
 * encoder applies.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record PhoneCallUpdatePayload(
    UUID callId,
    String state,
    UUID remotePhoneId,
    String remoteName,
    int remoteNumber,
    long startedAt,
    long connectedAt,
    long serverTime,
    boolean muted,
    boolean speakerphone,
    String detail,
    boolean groupCall,
    String callName,
    List<Participant> participants)
        implements PhonePayload {

    public static final UUID NO_PHONE = new UUID(0, 0);
    public static final Type<PhoneCallUpdatePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "phone_call_update"));

    /**
     * Only callName and participants get defaults here; state, remoteName and detail are stored
     * exactly as passed, null included. List.copyOf makes the stored list unmodifiable and throws
     * on a null element, so a caller's later edits to its own list never reach the payload.
     */
    public PhoneCallUpdatePayload {
        callName = callName == null ? "" : callName;
        participants = List.copyOf(participants == null ? List.of() : participants);
    }

    /**
     * Each field's position and the bound passed with it (16 or 64) must be the same in the writer
     * and the reader. Moving a field, or changing a bound on one side only, shifts every later
     * field when it is read.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, PhoneCallUpdatePayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.callId());
                buffer.m_130072_(value.state(), 16);
                buffer.m_130077_(value.remotePhoneId());
                buffer.m_130072_(value.remoteName(), 64);
                buffer.m_130130_(value.remoteNumber());
                buffer.writeLong(value.startedAt());
                buffer.writeLong(value.connectedAt());
                buffer.writeLong(value.serverTime());
                buffer.writeBoolean(value.muted());
                buffer.writeBoolean(value.speakerphone());
                buffer.m_130072_(value.detail(), 64);
                buffer.writeBoolean(value.groupCall());
                buffer.m_130072_(value.callName(), 64);
                // Only the first 16 participants are sent, so a call with 20 arrives with 16. This
                // keeps the written count inside the range that readParticipants accepts.
                List<Participant> participants = value.participants().stream().limit(16).toList();
                buffer.m_130130_(participants.size());
                for (Participant participant : participants) {
                    buffer.m_130077_(participant.phoneId());
                    buffer.m_130072_(participant.name(), 64);
                    buffer.m_130072_(participant.status(), 16);
                }
            },
            buffer -> new PhoneCallUpdatePayload(
                    buffer.m_130259_(),
                    buffer.m_130136_(16),
                    buffer.m_130259_(),
                    buffer.m_130136_(64),
                    buffer.m_130242_(),
                    buffer.readLong(),
                    buffer.readLong(),
                    buffer.readLong(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.m_130136_(64),
                    buffer.readBoolean(),
                    buffer.m_130136_(64),
                    readParticipants(buffer)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }

    /**
     * Reads the count the encoder wrote, then that many participants, each as id, name and status
     * in the encoder's order. A negative count or one above 16 throws before the ArrayList is
     * created, so a corrupted count never sets the list's capacity.
     */
    private static List<Participant> readParticipants(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        if (count < 0 || count > 16) {
            throw new IllegalArgumentException("Invalid phone call participant count: " + count);
        }
        List<Participant> participants = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            participants.add(new Participant(
                    buffer.m_130259_(),
                    buffer.m_130136_(64),
                    buffer.m_130136_(16)));
        }
        return participants;
    }

    /**
     * A single call member; its three fields go on the wire in declaration order, and nothing here
     * checks or defaults them.
     */
    public record Participant(
            UUID phoneId,
            String name,
            String status) {
    }
}
