/*
 * Marks the conversation with one contact as read, sending only the contact's UUID.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record MarkConversationReadPayload(UUID contactId) implements PhonePayload {
    public static final Type<MarkConversationReadPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "mark_conversation_read"));
    /**
     * The writer and reader each handle only contactId, so the payload's encoded form holds
     * nothing else.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, MarkConversationReadPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> buffer.m_130077_(value.contactId()),
            buffer -> new MarkConversationReadPayload(buffer.m_130259_()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
