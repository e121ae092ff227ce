/*
 * Asks for the conversation with one contact to be deleted, carrying only that contact's UUID
 * under the delete_conversation id.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record DeleteConversationPayload(UUID contactId) implements PhonePayload {
    public static final PhonePayload.Type<DeleteConversationPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "delete_conversation"));
    /**
     * The wire form is a single UUID, the same layout as AddContactPayload; only the payload id
     * tells the two apart.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, DeleteConversationPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> buffer.m_130077_(payload.contactId()),
            buffer -> new DeleteConversationPayload(buffer.m_130259_()));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
