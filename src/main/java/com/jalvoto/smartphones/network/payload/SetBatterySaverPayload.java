/*
 * Carries a single battery saver on/off flag, encoded through one composite codec.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SetBatterySaverPayload(boolean enabled) implements PhonePayload {
    public static final Type<SetBatterySaverPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "set_battery_saver"));
    /**
     * composite pairs PhoneByteBufCodecs.BOOL with the enabled accessor for writing and the
     * canonical constructor for reading.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SetBatterySaverPayload> STREAM_CODEC = PhoneStreamCodec
            .composite(PhoneByteBufCodecs.BOOL, SetBatterySaverPayload::enabled, SetBatterySaverPayload::new);

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
