/*
 * Sends a group id and a member id so that member can be removed from the group.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record RemoveGroupMemberPayload(UUID groupId, UUID memberId) implements PhonePayload {

    public static final Type<RemoveGroupMemberPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "remove_group_member"));

    /**
     * Both fields are UUIDs, so if the write order were swapped the payload would still decode
     * without error, but with group and member exchanged. The writer and the reader must both keep
     * groupId first.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, RemoveGroupMemberPayload> STREAM_CODEC =
            PhoneStreamCodec.of(
                    (buffer, payload) -> {
                        buffer.m_130077_(payload.groupId());
                        buffer.m_130077_(payload.memberId());
                    },
                    buffer -> new RemoveGroupMemberPayload(buffer.m_130259_(), buffer.m_130259_()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
