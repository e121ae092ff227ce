/*
 * Arithmetic helpers for battery timing: an estimate of seconds left from drain rates, a
 * per-second schedule that spreads each percent's 100 units over time, and the charge time left
 * with a slower top-off phase. No state is shared between the methods, and every duration used as
 * a divisor is first raised to at least 1.
 */
package com.jalvoto.smartphones.item;

public final class BatteryEstimator {
    private BatteryEstimator() {
    }

    /**
     * Standby, screen and, while on a call, call each drain one percent per their seconds value,
     * so the rates add. Power saver doubles the screen seconds, which halves that rate. Example:
     * 5000 units, standby 1000, screen 250, no saver, no call gives 0.001 + 0.004 = 0.005 percent
     * per second, and 50 / 0.005 = 10000 seconds.
     */
    public static long remainingSeconds(
            int batteryUnits,
            int standbySeconds,
            int screenSeconds,
            int callSeconds,
            boolean powerSaver,
            boolean onCall
    ) {
        // Zero or negative charge returns 0, while any positive charge returns at least 1 because
        // of the final max.
        if (batteryUnits <= 0) {
            return 0L;
        }

        int effectiveScreenSeconds = Math.max(1, screenSeconds) * (powerSaver ? 2 : 1);
        double drainPerSecond =
                (1.0 / Math.max(1, standbySeconds))
                        + (1.0 / effectiveScreenSeconds);
        if (onCall) {
            drainPerSecond += 1.0 / Math.max(1, callSeconds);
        }

        return Math.max(1L, (long) Math.ceil(batteryUnits / 100.0 / drainPerSecond));
    }

    public static int scheduledUnits(long elapsedSecond, int secondsPerPercent, int variant) {
        long safeSecondsPerPercent = Math.max(1, secondsPerPercent);
        long offset = elapsedSecond + variant;
        // The result is the cumulative count at offset minus the count at offset - 1, so any
        // secondsPerPercent consecutive seconds sum to exactly 100 units. Example with 3: offsets
        // 1, 2, 3 give 33, 33, 34. The variant shifts the phase, and floorDiv keeps negative
        // offsets consistent.
        long currentUnits = Math.floorDiv(offset * 100L, safeSecondsPerPercent);
        long previousUnits = Math.floorDiv((offset - 1L) * 100L, safeSecondsPerPercent);
        return (int) Math.max(0L, Math.min(100L, currentUnits - previousUnits));
    }

    public static long chargeSeconds(int percent, int chargeIntervalTicks) {
        // Defaults are a top-off from 80 percent, twice the interval there, and no progress in the
        // current interval.
        return chargeSeconds(percent, chargeIntervalTicks, 80, 2, 0);
    }

    public static long chargeSeconds(
            int percent,
            int chargeIntervalTicks,
            int topOffStartPercent,
            int topOffMultiplier,
            int elapsedIntervalTicks
    ) {
        int clampedPercent = Math.max(0, Math.min(100, percent));
        if (clampedPercent >= 100) {
            return 0L;
        }

        int baseTicks = Math.max(1, chargeIntervalTicks);
        int splitPercent = Math.max(1, Math.min(99, topOffStartPercent));
        int slowdown = Math.max(1, topOffMultiplier);
        // Percent points below the split cost baseTicks each, and points from the split to 100
        // cost baseTicks times slowdown. Example: 70 percent, interval 40, split 80, slowdown 2
        // gives 10*40 + 20*80 = 2000 ticks, which is 100 seconds.
        int normalPercent = Math.max(0, splitPercent - clampedPercent);
        int slowPercent = 100 - Math.max(clampedPercent, splitPercent);
        long fullTicks = (long) normalPercent * baseTicks + (long) slowPercent * baseTicks * slowdown;

        int activeIntervalTicks = clampedPercent >= splitPercent
                ? baseTicks * slowdown
                : baseTicks;
        // Progress already made in the current interval is subtracted, capped at one tick short of
        // that interval so the current percent never counts as finished.
        fullTicks -= Math.max(0, Math.min(elapsedIntervalTicks, activeIntervalTicks - 1));
        // Remaining ticks rounded up to whole seconds
        return Math.max(1L, (fullTicks + 19L) / 20L);
    }
}
