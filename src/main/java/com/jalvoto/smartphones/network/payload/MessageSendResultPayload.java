/*
 * Returns the outcome of sending a message as one result string.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record MessageSendResultPayload(String result) implements PhonePayload {
    public static final Type<MessageSendResultPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "message_send_result"));
    /**
     * The result is capped at 32 characters, the same cap the marketplace result payloads use for
     * their result strings.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, MessageSendResultPayload> STREAM_CODEC = PhoneStreamCodec.composite(
        PhoneByteBufCodecs.stringUtf8(32),
        MessageSendResultPayload::result,
        MessageSendResultPayload::new
    );
    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
