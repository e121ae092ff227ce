/*
 * Carries a player's answer to a contact request: which requester it concerns and whether it was
 * accepted, encoded by STREAM_CODEC and identified by TYPE.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record RespondContactRequestPayload(UUID requesterId, boolean accepted) implements PhonePayload {
    public static final Type<RespondContactRequestPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "respond_contact_request"));
    public static final PhoneStreamCodec<FriendlyByteBuf, RespondContactRequestPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> {
                // The requester id is written before the flag, and the reader lambda below reads
                // them back in that same order.
                buffer.m_130077_(payload.requesterId());
                buffer.writeBoolean(payload.accepted());
            },
            buffer -> new RespondContactRequestPayload(buffer.m_130259_(), buffer.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
