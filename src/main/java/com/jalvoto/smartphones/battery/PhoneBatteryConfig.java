/*
 * Defines the phone battery settings as one Forge config spec, built once in the static
 * initializer with every key nested under a "battery" section. Each value is range-checked by
 * Forge, and its static getter reads the live value on every call rather than caching it. Drain
 * rates are seconds per 1%, message costs are in hundredths of a percent, and the dock values set
 * how many ticks each 1% of charge takes. SPEC must be registered and loaded before the getters
 * are used.
 */
package com.jalvoto.smartphones.battery;

import net.minecraftforge.common.ForgeConfigSpec;

/** Configurable discharge, messaging costs, and charging-dock tuning. */
public final class PhoneBatteryConfig {
    /**
     * Assigned last in the static block, after every value has been defined on the builder.
     */
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue ENABLED;
    private static final ForgeConfigSpec.IntValue STANDBY_SECONDS;
    private static final ForgeConfigSpec.IntValue SCREEN_SECONDS;
    private static final ForgeConfigSpec.IntValue CALL_SECONDS;
    private static final ForgeConfigSpec.IntValue MESSAGE_COST;
    private static final ForgeConfigSpec.IntValue PHOTO_COST;
    private static final ForgeConfigSpec.IntValue CHARGE_INTERVAL_TICKS;
    private static final ForgeConfigSpec.IntValue TOP_OFF_START_PERCENT;
    private static final ForgeConfigSpec.IntValue TOP_OFF_MULTIPLIER;
    private static final ForgeConfigSpec.BooleanValue CREATIVE_INFINITE;
    private static final ForgeConfigSpec.BooleanValue OWNER_LOCKED_DOCKS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // The push and pop pair nests all keys under "battery", so the first one is stored as
        // battery.enabled.
        builder.push("battery");
        ENABLED = builder.comment("Enables physical battery drain and charging.").define("enabled", true);
        // At the default of 300, a phone in standby drains from 100% to 0% in 100 × 300 = 30000
        // seconds, about 8.3 hours.
        STANDBY_SECONDS = builder.comment("Seconds for each 1% standby drain while the phone is carried.")
                .defineInRange("standbyDrainSeconds", 300, 30, 86400);
        SCREEN_SECONDS = builder.comment("Seconds for each additional 1% drain while the phone UI is open.")
                .defineInRange("openScreenDrainSeconds", 120, 20, 86400);
        CALL_SECONDS = builder.comment("Seconds for each additional 1% drain during a connected call.")
                .defineInRange("connectedCallDrainSeconds", 60, 10, 86400);
        // The default of 10 units is 0.1% per text, so 1000 texts empty a full battery.
        MESSAGE_COST = builder.comment("Battery units per text message. 100 units equal 1%.")
                .defineInRange("textMessageCostUnits", 10, 0, 1000);
        PHOTO_COST = builder.comment("Battery units per photo message. 100 units equal 1%.")
                .defineInRange("photoMessageCostUnits", 50, 0, 2000);
        // Worked default: 80 steps below the top-off threshold at 50 ticks each make 4000 ticks,
        // then 20 steps at 50 × 2 ticks each make 2000 more, so 6000 ticks or 300 seconds at 20
        // ticks per second.
        CHARGE_INTERVAL_TICKS = builder.comment("Base ticks for each 1% charged by a powered dock. The default produces a five-minute full charge with top-off enabled.")
                .defineInRange("dockBaseChargeIntervalTicksV2", 50, 1, 1200);
        // The range 50 to 99 keeps the threshold below 100, so the slower phase always covers at
        // least the last 1%.
        TOP_OFF_START_PERCENT = builder.comment("Percentage where the dock starts the slower battery-protection phase.")
                .defineInRange("dockTopOffStartPercent", 80, 50, 99);
        TOP_OFF_MULTIPLIER = builder.comment("Charge interval multiplier used from the top-off threshold to 100%.")
                .defineInRange("dockTopOffMultiplier", 2, 1, 10);
        CREATIVE_INFINITE = builder.comment("Creative players do not consume battery.").define("creativePlayersHaveInfiniteBattery", true);
        // The dock's access check also admits anyone when the dock has no owner, and any player
        // passing the m_20310_(2) check.
        OWNER_LOCKED_DOCKS = builder.comment("Only the placer can use or break a charging dock.").define("ownerLockedChargingDocks", true);
        builder.pop();
        SPEC = builder.build();
    }

    private PhoneBatteryConfig() {}

    /**
     * None of the getters cache, so values read here always follow the currently loaded config.
     */
    public static boolean enabled() {
        return ENABLED.get();
    }

    public static int standbySeconds() {
        return STANDBY_SECONDS.get();
    }

    public static int screenSeconds() {
        return SCREEN_SECONDS.get();
    }

    public static int callSeconds() {
        return CALL_SECONDS.get();
    }

    public static int messageCostUnits() {
        return MESSAGE_COST.get();
    }

    public static int photoCostUnits() {
        return PHOTO_COST.get();
    }

    public static int chargeIntervalTicks() {
        return CHARGE_INTERVAL_TICKS.get();
    }

    public static int topOffStartPercent() {
        return TOP_OFF_START_PERCENT.get();
    }

    public static int topOffMultiplier() {
        return TOP_OFF_MULTIPLIER.get();
    }

    public static boolean creativeInfinite() {
        return CREATIVE_INFINITE.get();
    }

    public static boolean ownerLockedDocks() {
        return OWNER_LOCKED_DOCKS.get();
    }
}
