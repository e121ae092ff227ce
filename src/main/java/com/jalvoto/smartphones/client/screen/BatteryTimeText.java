/*
 * Turns second counts into translated battery text: duration rounds to whole minutes and picks a
 * minutes, hours, or hours-and-minutes key, and rate wraps that duration in the rate key.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.network.chat.Component;

final class BatteryTimeText {
    private BatteryTimeText() {
    }

    static Component duration(long seconds) {
        // Anything under a minute, including zero or negative values, shows the less-than-a-minute
        // text.
        if (seconds < 60) {
            return Component.m_237115_("screen.jalvoto_smartphones.battery.time.less_than_minute");
        }
        // Adding 30 before dividing rounds to the nearest minute: 89 s gives 1 minute and 90 s
        // gives 2. At 3599 s the result reaches 60 minutes, so it takes the hours branch and reads
        // 1 hour.
        long minutes = Math.max(1, (seconds + 30) / 60);
        if (minutes < 60) {
            return Component.m_237110_("screen.jalvoto_smartphones.battery.time.minutes", minutes);
        }
        long hours = minutes / 60;
        long remainder = minutes % 60;
        // Whole hours use the hours-only key; for example, 3630 s rounds to 61 minutes, which
        // gives 1 hour and 1 minute.
        return remainder == 0
                ? Component.m_237110_("screen.jalvoto_smartphones.battery.time.hours", hours)
                : Component.m_237110_("screen.jalvoto_smartphones.battery.time.hours_minutes",
                hours, remainder);
    }

    static Component rate(int seconds) {
        return Component.m_237110_("screen.jalvoto_smartphones.battery.rate", duration(seconds));
    }
}
