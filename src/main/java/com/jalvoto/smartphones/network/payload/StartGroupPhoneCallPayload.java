/*
 * Carries a request to start a group call with a list of phone UUIDs, plus the codec that writes
 * it as a count followed by that many UUIDs and reads it back the same way. The writer and the
 * reader both enforce the same MAX_TARGETS ceiling, so any payload this codec encodes always
 * decodes again.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record StartGroupPhoneCallPayload(List<UUID> targetPhoneIds) implements PhonePayload {
    public static final int MAX_TARGETS = 15;
    public static final PhonePayload.Type<StartGroupPhoneCallPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "start_group_phone_call"));
    /**
     * Repeated ids are dropped before writing, keeping each first occurrence in order, and the
     * list is then cut to 15. For example, 20 ids with 2 repeats become 18 distinct ids, and only
     * the first 15 of those are sent.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, StartGroupPhoneCallPayload> STREAM_CODEC = PhoneStreamCodec.of((buffer, payload) -> {
        List<UUID> targets = payload.targetPhoneIds().stream().distinct().limit(MAX_TARGETS).toList();
        buffer.m_130130_(targets.size());
        targets.forEach(buffer::m_130077_);
    }, buffer -> {
        int count = buffer.m_130242_();
        // The count is checked before the list is sized, so its capacity never exceeds 15. A count
        // of 0 is allowed and yields an empty target list.
        if (count < 0 || count > MAX_TARGETS) {
            throw new IllegalArgumentException("Invalid group call target count: " + count);
        }
        List<UUID> targets = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            targets.add(buffer.m_130259_());
        }
        return new StartGroupPhoneCallPayload(targets);
    });

    /**
     * A null list becomes an empty one, and the copy is unmodifiable. List.copyOf throws on null
     * elements. Duplicates are kept here and are removed only when encoding.
     */
    public StartGroupPhoneCallPayload {
        targetPhoneIds = List.copyOf(targetPhoneIds == null ? List.of() : targetPhoneIds);
    }

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
