/*
 * Grants or revokes one permission for one app, sending the app id, the permission name and the
 * granted flag.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SetAppPermissionPayload(String appId, String permission, boolean granted) implements PhonePayload {
    public static final Type<SetAppPermissionPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "set_app_permission"));
    /**
     * The two strings use different caps, 32 for appId and 48 for permission. Each cap must be
     * repeated on the matching read, in the same order.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SetAppPermissionPayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130072_(payload.appId(), 32);
        buf.m_130072_(payload.permission(), 48);
        buf.writeBoolean(payload.granted());
    }, buf -> new SetAppPermissionPayload(
            buf.m_130136_(32),
            buf.m_130136_(48),
            buf.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
