/*
 * Carries a low-battery warning holding a single percentage.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record PhoneBatteryWarningPayload(int percent) implements PhonePayload {
    public static final Type<PhoneBatteryWarningPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "phone_battery_warning"));
    /**
     * A composite codec over VAR_INT with no range check, so any int percent, even above 100, is
     * sent as given.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, PhoneBatteryWarningPayload> STREAM_CODEC = PhoneStreamCodec.composite(
            PhoneByteBufCodecs.VAR_INT, PhoneBatteryWarningPayload::percent, PhoneBatteryWarningPayload::new
    );

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
