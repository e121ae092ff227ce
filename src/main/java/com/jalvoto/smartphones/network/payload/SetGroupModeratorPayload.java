/*
 * Grants or removes moderator status for one member of a group by sending the group UUID, the
 * member UUID and the moderator flag.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SetGroupModeratorPayload(UUID groupId, UUID memberId, boolean moderator) implements PhonePayload {
    public static final Type<SetGroupModeratorPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "set_group_moderator"));
    /**
     * The group id must be written before the member id, matching decode. Both are UUIDs, so a
     * mismatch would swap them without any error.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SetGroupModeratorPayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130077_(payload.groupId());
        buf.m_130077_(payload.memberId());
        buf.writeBoolean(payload.moderator());
    }, buf -> new SetGroupModeratorPayload(buf.m_130259_(), buf.m_130259_(), buf.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
