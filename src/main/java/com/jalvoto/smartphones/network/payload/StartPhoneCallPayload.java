/*
 * Wraps a single target phone UUID for the start_phone_call id. The codec writes only that UUID,
 * and decoding rebuilds the record from it, so the encoded form and the record hold the same
 * single field.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record StartPhoneCallPayload(UUID targetPhoneId) implements PhonePayload {
    public static final PhonePayload.Type<StartPhoneCallPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "start_phone_call"));
    public static final PhoneStreamCodec<FriendlyByteBuf, StartPhoneCallPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> buffer.m_130077_(payload.targetPhoneId()),
            buffer -> new StartPhoneCallPayload(buffer.m_130259_()));

    /**
     * Returns the one static TYPE, which carries the start_phone_call id.
     */
    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
