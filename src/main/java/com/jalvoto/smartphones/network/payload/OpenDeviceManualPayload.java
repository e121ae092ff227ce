/*
 * A fieldless signal that the device manual should be opened.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record OpenDeviceManualPayload() implements PhonePayload {
    public static final Type<OpenDeviceManualPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "open_device_manual"));
    /**
     * The record has no components, so every instance is equal. That lets a single fixed instance
     * serve as the decoded value.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, OpenDeviceManualPayload> STREAM_CODEC = PhoneStreamCodec.unit(new OpenDeviceManualPayload());

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
