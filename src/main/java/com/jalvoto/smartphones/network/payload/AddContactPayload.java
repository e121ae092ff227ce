/*
 * Wraps one contact UUID as a payload under the add_contact id, with a hand-written codec that
 * writes and reads only that UUID.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record AddContactPayload(UUID contactId) implements PhonePayload {
    public static final PhonePayload.Type<AddContactPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "add_contact"));
    /**
     * The writer sends contactId with m_130077_ and the reader rebuilds the record from one
     * m_130259_ read, so the payload is exactly one UUID.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, AddContactPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> buffer.m_130077_(payload.contactId()),
            buffer -> new AddContactPayload(buffer.m_130259_()));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
