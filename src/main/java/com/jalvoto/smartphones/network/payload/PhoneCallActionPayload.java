/*
 * Sends one call control action for a given call id: an action name, usually one of the constants
 * below, plus an enabled flag.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record PhoneCallActionPayload(UUID callId, String action, boolean enabled) implements PhonePayload {
    /**
     * The action names accepted in the action field; the longest, "speaker", has 7 characters,
     * which fits the 16-character limit in the codec.
     */
    public static final String ANSWER = "answer";
    public static final String REJECT = "reject";
    public static final String END = "end";
    public static final String MUTE = "mute";
    public static final String SPEAKER = "speaker";

    public static final Type<PhoneCallActionPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "phone_call_action"));
    /**
     * Every action carries the enabled flag, whatever its name, and the codec does not check
     * action against the constants. The limit of 16 must stay at least as long as the longest
     * constant and match on both sides.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, PhoneCallActionPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.callId());
                buffer.m_130072_(value.action(), 16);
                buffer.writeBoolean(value.enabled());
            },
            buffer -> new PhoneCallActionPayload(buffer.m_130259_(), buffer.m_130136_(16), buffer.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
