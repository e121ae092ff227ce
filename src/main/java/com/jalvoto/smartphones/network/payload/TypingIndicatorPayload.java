/*
 * Pairs a player UUID with a typing flag under the typing_indicator id. The codec writes the UUID
 * first and the boolean second, and the reader must consume them in that same order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record TypingIndicatorPayload(UUID playerId, boolean typing) implements PhonePayload {
    public static final PhonePayload.Type<TypingIndicatorPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "typing_indicator"));
    /**
     * Java evaluates constructor arguments left to right, so the decoder reads the UUID before the
     * boolean, matching the writer. If the two writes were swapped, the UUID bytes would be
     * misread.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, TypingIndicatorPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.playerId());
                buffer.writeBoolean(value.typing());
            },
            buffer -> new TypingIndicatorPayload(buffer.m_130259_(), buffer.readBoolean()));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
