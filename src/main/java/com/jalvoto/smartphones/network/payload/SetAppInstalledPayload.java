/*
 * Requests that an app be marked installed or uninstalled, sending the app id capped at 32 and the
 * installed flag.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SetAppInstalledPayload(String appId, boolean installed) implements PhonePayload {
    public static final Type<SetAppInstalledPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "set_app_installed"));
    /**
     * The app id string comes first and the boolean second. Decode mirrors this order with the
     * same 32 cap.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SetAppInstalledPayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        buf.m_130072_(payload.appId(), 32);
        buf.writeBoolean(payload.installed());
    }, buf -> new SetAppInstalledPayload(buf.m_130136_(32), buf.readBoolean()));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
