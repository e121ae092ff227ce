/*
 * Sends three mode strings in a fixed order, contact requests, then calls, then messages, each
 * with the value 16 on both sides.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Saves the acceptance mode for contact requests, calls, and messages. */
public record SaveCommunicationPrivacyPayload(String contactRequests, String calls, String messages) implements PhonePayload {
    public static final Type<SaveCommunicationPrivacyPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_communication_privacy"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveCommunicationPrivacyPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                // The reader takes the three strings by position, so swapping two writes here
                // would quietly swap the modes on arrival rather than fail, since all three share
                // the same type and the same 16.
                buffer.m_130072_(value.contactRequests(), 16);
                buffer.m_130072_(value.calls(), 16);
                buffer.m_130072_(value.messages(), 16);
            },
            buffer -> new SaveCommunicationPrivacyPayload(
                    buffer.m_130136_(16),
                    buffer.m_130136_(16),
                    buffer.m_130136_(16)));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
