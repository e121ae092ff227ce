/*
 * Assigns a wallpaper string to a group by UUID, written UUID first and wallpaper second with the
 * value 64, and read back in the same order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveGroupWallpaperPayload(UUID groupId, String wallpaper) implements PhonePayload {
    public static final Type<SaveGroupWallpaperPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_group_wallpaper"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveGroupWallpaperPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, payload) -> {
                buffer.m_130077_(payload.groupId());
                // 64 is also passed to m_130136_ in the reader; the two must change together.
                buffer.m_130072_(payload.wallpaper(), 64);
            },
            buffer -> new SaveGroupWallpaperPayload(buffer.m_130259_(), buffer.m_130136_(64)));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
