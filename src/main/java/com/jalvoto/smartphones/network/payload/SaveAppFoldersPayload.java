/*
 * Sends the app folder layout as one pre-encoded string that this payload does not parse, passing
 * the value 4096 on both the write and the read side.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveAppFoldersPayload(String encoded) implements PhonePayload {
    public static final Type<SaveAppFoldersPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_app_folders"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveAppFoldersPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> buffer.m_130072_(value.encoded(), 4096),
            buffer -> new SaveAppFoldersPayload(buffer.m_130136_(4096)));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
