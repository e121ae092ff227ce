/*
 * Tells a receiver that a named player in a group has started or stopped typing. It carries the
 * group and player UUIDs, the player's display name and the typing flag.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record GroupTypingIndicatorPayload(UUID groupId, UUID playerId, String playerName, boolean typing) implements PhonePayload {
    public static final Type<GroupTypingIndicatorPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "group_typing_indicator"));
    /**
     * groupId and playerId are both UUIDs handled the same way, so only their order tells them
     * apart; reordering one side swaps them without any error. The 48 limit on playerName must
     * match on both sides.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, GroupTypingIndicatorPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.groupId());
                buffer.m_130077_(value.playerId());
                buffer.m_130072_(value.playerName(), 48);
                buffer.writeBoolean(value.typing());
            },
            buffer -> new GroupTypingIndicatorPayload(
                    buffer.m_130259_(), buffer.m_130259_(), buffer.m_130136_(48), buffer.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
