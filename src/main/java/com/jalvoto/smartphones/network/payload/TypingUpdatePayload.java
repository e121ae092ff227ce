/*
 * Pairs a recipient UUID with a typing flag under the typing_update id, using the same
 * UUID-then-boolean layout as the typing indicator payload. The writer and the reader must keep
 * that order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record TypingUpdatePayload(UUID recipient, boolean typing) implements PhonePayload {
    public static final PhonePayload.Type<TypingUpdatePayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "typing_update"));
    /**
     * The decoder's arguments are evaluated left to right, so the UUID is read first and the
     * boolean second, in the same order they were written.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, TypingUpdatePayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.recipient());
                buffer.writeBoolean(value.typing());
            },
            buffer -> new TypingUpdatePayload(buffer.m_130259_(), buffer.readBoolean()));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
