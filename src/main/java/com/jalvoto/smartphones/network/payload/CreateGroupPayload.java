/*
 * Asks to create a group with a name and a list of member UUIDs. The writer sends the name, then
 * the member count, then each UUID. The reader checks the count before reading any UUIDs and
 * returns an unmodifiable list.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record CreateGroupPayload(String name, List<UUID> members) implements PhonePayload {
    public static final PhonePayload.Type<CreateGroupPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "create_group"));
    public static final PhoneStreamCodec<FriendlyByteBuf, CreateGroupPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> {
                buffer.m_130072_(payload.name(), 24);
                // The count goes first so the reader knows how many UUIDs follow; the writer
                // itself does not cap it.
                buffer.m_130130_(payload.members().size());
                payload.members().forEach(buffer::m_130077_);
            },
            buffer -> {
                String name = buffer.m_130136_(24);
                int size = buffer.m_130242_();
                // A count outside 0..32 throws before any list is allocated. A count of 33 fails
                // at once, while 32 reads 32 UUIDs, so a 40-member list encodes but cannot be
                // decoded.
                if (size < 0 || size > 32) {
                    throw new IllegalArgumentException("Invalid group member count");
                }
                List<UUID> members = new ArrayList<>(size);
                for (int index = 0; index < size; index++) {
                    members.add(buffer.m_130259_());
                }
                // List.copyOf gives an unmodifiable list, so a receiver cannot change members
                // after decoding.
                return new CreateGroupPayload(name, List.copyOf(members));
            });

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
