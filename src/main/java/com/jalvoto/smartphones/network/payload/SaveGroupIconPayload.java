/*
 * Sets the icon string of one group, found by its UUID; the UUID is written first and the icon
 * second with the value 32, and the reader takes them back in that order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveGroupIconPayload(UUID groupId, String icon) implements PhonePayload {
    public static final Type<SaveGroupIconPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_group_icon"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveGroupIconPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> {
                buffer.m_130077_(payload.groupId());
                // Keep the 32 here equal to the one in m_130136_(32) below.
                buffer.m_130072_(payload.icon(), 32);
            },
            buffer -> new SaveGroupIconPayload(buffer.m_130259_(), buffer.m_130136_(32)));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
