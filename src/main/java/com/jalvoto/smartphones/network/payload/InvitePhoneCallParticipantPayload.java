/*
 * Asks for another phone to be added to an existing call, naming the call and the target phone by
 * UUID.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record InvitePhoneCallParticipantPayload(UUID callId, UUID targetPhoneId) implements PhonePayload {
    public static final Type<InvitePhoneCallParticipantPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "invite_phone_call_participant"));
    /**
     * Both fields are UUIDs written the same way, so their order alone separates callId from
     * targetPhoneId. Keep the writer and the reader in the same order, or a phone id would be
     * taken as a call id.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, InvitePhoneCallParticipantPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.callId());
                buffer.m_130077_(value.targetPhoneId());
            },
            buffer -> new InvitePhoneCallParticipantPayload(buffer.m_130259_(), buffer.m_130259_()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
