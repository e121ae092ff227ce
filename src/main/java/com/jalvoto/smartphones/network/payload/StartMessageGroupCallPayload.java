/*
 * Wraps a single group UUID for the start_message_group_call id. The codec writes exactly that
 * UUID, and the reader builds a new payload from the one UUID it reads, so nothing else travels
 * with it.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record StartMessageGroupCallPayload(UUID groupId) implements PhonePayload {
    public static final PhonePayload.Type<StartMessageGroupCallPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "start_message_group_call"));
    public static final PhoneStreamCodec<FriendlyByteBuf, StartMessageGroupCallPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> buffer.m_130077_(payload.groupId()),
            buffer -> new StartMessageGroupCallPayload(buffer.m_130259_()));

    /**
     * Every instance returns the same static TYPE, so its id is the same for all payloads of this
     * record.
     */
    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
