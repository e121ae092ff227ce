/*
 * Reports a typing state change for one group. It holds only the group id and a flag, with no
 * player identity.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record GroupTypingUpdatePayload(UUID groupId, boolean typing) implements PhonePayload {
    public static final Type<GroupTypingUpdatePayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "group_typing_update"));
    /**
     * The reader takes the UUID first and then the boolean, matching the writer's order.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, GroupTypingUpdatePayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.groupId());
                buffer.writeBoolean(value.typing());
            },
            buffer -> new GroupTypingUpdatePayload(buffer.m_130259_(), buffer.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
