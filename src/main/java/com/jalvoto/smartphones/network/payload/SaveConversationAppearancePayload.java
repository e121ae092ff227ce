/*
 * Flattens a ConversationAppearance into four wire fields, theme, background, sent bubble color
 * and the read receipts flag, and on read passes them to a new ConversationAppearance in the order
 * written, so that constructor's parameter order must match.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.data.ConversationAppearance;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveConversationAppearancePayload(ConversationAppearance appearance) implements PhonePayload {
    public static final Type<SaveConversationAppearancePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_conversation_appearance"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveConversationAppearancePayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> {
                buffer.m_130072_(payload.appearance().theme(), 16);
                buffer.m_130072_(payload.appearance().background(), 64);
                // The color goes out as a full int through writeInt and comes back through
                // readInt, so any int value, negatives included, arrives unchanged.
                buffer.writeInt(payload.appearance().sentBubbleColor());
                buffer.writeBoolean(payload.appearance().readReceipts());
            },
            buffer -> new SaveConversationAppearancePayload(new ConversationAppearance(
                    buffer.m_130136_(16), buffer.m_130136_(64), buffer.readInt(), buffer.readBoolean())));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
