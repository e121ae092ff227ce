/*
 * Sends a single contact id so the contact can be removed.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record RemoveContactPayload(UUID contactId) implements PhonePayload {

    public static final Type<RemoveContactPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "remove_contact"));

    /**
     * The whole payload on the wire is that one UUID; the decoder reads it back and wraps it in a
     * new record.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, RemoveContactPayload> STREAM_CODEC =
            PhoneStreamCodec.of(
                    (buffer, payload) -> buffer.m_130077_(payload.contactId()),
                    buffer -> new RemoveContactPayload(buffer.m_130259_()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
