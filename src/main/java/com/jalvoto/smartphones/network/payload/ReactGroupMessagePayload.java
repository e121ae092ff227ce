/*
 * Carries a reaction string for a message in a group, which is located by the group id together
 * with the long sentAt value instead of a separate message id.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ReactGroupMessagePayload(UUID groupId, long sentAt, String reaction) implements PhonePayload {
    public static final Type<ReactGroupMessagePayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "react_group_message"));

    /**
     * Wire order is group id, sentAt, then reaction. The reaction's bound of 16 is the same in
     * both directions, and the decoder's argument order has to match the record's component order.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, ReactGroupMessagePayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.groupId());
                buffer.writeLong(value.sentAt());
                buffer.m_130072_(value.reaction(), 16);
            },
            buffer -> new ReactGroupMessagePayload(
                    buffer.m_130259_(), buffer.readLong(), buffer.m_130136_(16)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
