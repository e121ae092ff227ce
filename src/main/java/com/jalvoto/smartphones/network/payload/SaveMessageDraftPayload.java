/*
 * Carries the unsent draft text for one contact's conversation, keyed by that contact's UUID.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveMessageDraftPayload(UUID contactId, String draft) implements PhonePayload {
    public static final Type<SaveMessageDraftPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_message_draft"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveMessageDraftPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.contactId());
                // 512 is the largest value given to any text field in these payloads apart from
                // note content (16384) and folder data (4096), and the reader repeats it.
                buffer.m_130072_(value.draft(), 512);
            },
            buffer -> new SaveMessageDraftPayload(buffer.m_130259_(), buffer.m_130136_(512)));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
