/*
 * Pins or unpins the conversation with a contact by sending the contact UUID followed by the
 * pinned flag.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SetConversationPinnedPayload(UUID contactId, boolean pinned) implements PhonePayload {
    public static final Type<SetConversationPinnedPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "set_conversation_pinned"));
    /**
     * The UUID is written before the boolean, and decode reads them back in the same order into
     * the constructor.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SetConversationPinnedPayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130077_(payload.contactId());
        buf.writeBoolean(payload.pinned());
    }, buf -> new SetConversationPinnedPayload(buf.m_130259_(), buf.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
