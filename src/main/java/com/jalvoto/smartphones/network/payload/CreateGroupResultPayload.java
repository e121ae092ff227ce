/*
 * Reports the outcome of creating a group with a result string and a group UUID under the
 * create_group_result id.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record CreateGroupResultPayload(String result, UUID groupId) implements PhonePayload {
    /**
     * Named UUID constant for groupId. The record itself never compares against it, so it travels
     * like any other UUID.
     */
    public static final UUID NO_GROUP = new UUID(0L, 0L);
    public static final PhonePayload.Type<CreateGroupResultPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "create_group_result"));
    public static final PhoneStreamCodec<FriendlyByteBuf, CreateGroupResultPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> {
                // result is bounded to 24 on both sides here, a smaller limit than the 32 used for
                // results in the bank and contact payloads.
                buffer.m_130072_(payload.result(), 24);
                buffer.m_130077_(payload.groupId());
            },
            buffer -> new CreateGroupResultPayload(buffer.m_130136_(24), buffer.m_130259_()));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
