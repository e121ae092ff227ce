/*
 * Requests leaving one group, identified by UUID.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record LeaveGroupPayload(UUID groupId) implements PhonePayload {
    public static final Type<LeaveGroupPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "leave_group"));
    /**
     * A single UUID is written and read, so the whole payload is just that one value.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, LeaveGroupPayload> STREAM_CODEC =
            PhoneStreamCodec.of((buffer, value) -> buffer.m_130077_(value.groupId()), buffer -> new LeaveGroupPayload(buffer.m_130259_()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
