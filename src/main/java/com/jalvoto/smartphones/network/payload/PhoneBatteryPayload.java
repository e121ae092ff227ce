/*
 * Sends a snapshot of the phone's battery: the current units, whether it is charging, whether
 * saver mode is on, three durations in seconds, and a charge interval in ticks. Every field is
 * encoded through the shared VAR_INT and BOOL codecs rather than through the buffer's own methods.
 * The writer and the reader list the seven fields in the same order. Nothing is clamped or
 * converted, so the values arrive exactly as they were set.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record PhoneBatteryPayload(
        int units,
        boolean charging,
        boolean saverEnabled,
        int standbySeconds,
        int screenSeconds,
        int callSeconds,
        int chargeIntervalTicks) implements PhonePayload {
    public static final Type<PhoneBatteryPayload> TYPE =
            new Type<>(new ResourceLocation("jalvoto_smartphones", "phone_battery"));
    /**
     * Order is units, charging, saverEnabled, standbySeconds, screenSeconds, callSeconds,
     * chargeIntervalTicks. Four of the VAR_INT fields are adjacent, so reordering them on one side
     * raises no error and only swaps the durations. The seconds fields and the ticks field are
     * sent in their own units without conversion.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, PhoneBatteryPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                PhoneByteBufCodecs.VAR_INT.encode(buffer, value.units());
                PhoneByteBufCodecs.BOOL.encode(buffer, value.charging());
                PhoneByteBufCodecs.BOOL.encode(buffer, value.saverEnabled());
                PhoneByteBufCodecs.VAR_INT.encode(buffer, value.standbySeconds());
                PhoneByteBufCodecs.VAR_INT.encode(buffer, value.screenSeconds());
                PhoneByteBufCodecs.VAR_INT.encode(buffer, value.callSeconds());
                PhoneByteBufCodecs.VAR_INT.encode(buffer, value.chargeIntervalTicks());
            },
            buffer -> new PhoneBatteryPayload(
                    PhoneByteBufCodecs.VAR_INT.decode(buffer), PhoneByteBufCodecs.BOOL.decode(buffer),
                    PhoneByteBufCodecs.BOOL.decode(buffer), PhoneByteBufCodecs.VAR_INT.decode(buffer),
                    PhoneByteBufCodecs.VAR_INT.decode(buffer), PhoneByteBufCodecs.VAR_INT.decode(buffer),
                    PhoneByteBufCodecs.VAR_INT.decode(buffer)));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
