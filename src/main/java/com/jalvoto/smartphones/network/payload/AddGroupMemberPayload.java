/*
 * Carries a group UUID and a member UUID as a payload under the add_group_member id; its codec
 * writes both in a fixed order and reads them back in that order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record AddGroupMemberPayload(UUID groupId, UUID memberId) implements PhonePayload {
    public static final PhonePayload.Type<AddGroupMemberPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "add_group_member"));
    public static final PhoneStreamCodec<FriendlyByteBuf, AddGroupMemberPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> {
                buffer.m_130077_(payload.groupId());
                buffer.m_130077_(payload.memberId());
            },
            buffer -> new AddGroupMemberPayload(buffer.m_130259_(), buffer.m_130259_()));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
