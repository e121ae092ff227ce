/*
 * Declares the phone-call settings as a Forge config spec under a "calls" section and exposes
 * typed getters that read the current loaded values. The spec and both value handles are built
 * once in the static initializer.
 */
package com.jalvoto.smartphones.call;

import net.minecraftforge.common.ForgeConfigSpec;

/** Phone-call configuration options. */
public final class PhoneCallConfig {
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.DoubleValue SPEAKER_DISTANCE;
    private static final ForgeConfigSpec.IntValue MAX_GROUP_PARTICIPANTS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("calls");
        SPEAKER_DISTANCE = builder.comment("Maximum distance in blocks at which nearby players hear phone speaker audio.")
                .defineInRange("speakerphoneDistance", 8.0D, 1.0D, 64.0D);
        // The lower bound of 2 leaves room for the host plus at least one other invited or
        // connected player.
        MAX_GROUP_PARTICIPANTS = builder.comment("Maximum number of invited and connected players in one phone call.")
                .defineInRange("maxGroupCallParticipants", 8, 2, 16);
        builder.pop();
        SPEC = builder.build();
    }

    private PhoneCallConfig() {
    }

    /**
     * Converts the stored double to float, for example 8.0 becomes 8.0F.
     */
    public static float speakerphoneDistance() {
        return SPEAKER_DISTANCE.get().floatValue();
    }

    public static int maxGroupParticipants() {
        return MAX_GROUP_PARTICIPANTS.get();
    }
}
