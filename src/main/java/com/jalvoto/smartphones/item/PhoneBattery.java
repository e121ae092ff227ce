/*
 * Battery charge is stored on a phone stack as a unit count from 0 to MAX_UNITS, where 100 units
 * make one percent. A stack with no tag, or with no stored value, reads as full. Every write of
 * the charge goes through setUnits, which clamps the value and reports whether it wrote the tag.
 * consume and charge both work from the current reading. Power saver counts as active either
 * through its own flag or automatically at AUTO_SAVER_PERCENT or below.
 */
package com.jalvoto.smartphones.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class PhoneBattery {
    public static final int MAX_UNITS = 10_000;
    public static final int AUTO_SAVER_PERCENT = 15;

    private static final String UNITS = "JalvotoBatteryUnits";
    private static final String SAVER_ENABLED = "JalvotoBatterySaver";

    private PhoneBattery() {
    }

    public static int units(ItemStack phone) {
        CompoundTag tag = phone.m_41783_();
        if (tag == null) {
            return MAX_UNITS;
        }
        return tag.m_128441_(UNITS) ? clamp(tag.m_128451_(UNITS)) : MAX_UNITS;
    }

    public static int percent(ItemStack phone) {
        return percentFromUnits(units(phone));
    }

    public static boolean isEmpty(ItemStack phone) {
        return units(phone) <= 0;
    }

    public static boolean isFull(ItemStack phone) {
        return units(phone) >= MAX_UNITS;
    }

    public static boolean saverEnabled(ItemStack phone) {
        CompoundTag tag = phone.m_41783_();
        return tag != null && tag.m_128471_(SAVER_ENABLED);
    }

    public static boolean saverActive(ItemStack phone) {
        return saverEnabled(phone) || percent(phone) <= AUTO_SAVER_PERCENT;
    }

    public static boolean setSaverEnabled(ItemStack phone, boolean enabled) {
        if (saverEnabled(phone) == enabled) {
            return false;
        }
        phone.m_41784_().m_128379_(SAVER_ENABLED, enabled);
        return true;
    }

    public static boolean setUnits(ItemStack phone, int nextUnits) {
        int clamped = clamp(nextUnits);
        // The value is written even when it matches if nothing was stored yet, so a phone that is
        // full by default gets an explicit value. The result is true exactly when the tag is
        // written.
        if (units(phone) == clamped && hasStoredValue(phone)) {
            return false;
        }
        phone.m_41784_().m_128405_(UNITS, clamped);
        return true;
    }

    public static boolean consume(ItemStack phone, int amount) {
        if (amount <= 0) {
            return false;
        }
        return setUnits(phone, units(phone) - amount);
    }

    public static boolean charge(ItemStack phone, int amount) {
        // A full phone reports false even for a positive amount. Overshoot past MAX_UNITS is
        // clamped by setUnits.
        if (amount <= 0 || isFull(phone)) {
            return false;
        }
        return setUnits(phone, units(phone) + amount);
    }

    private static boolean hasStoredValue(ItemStack phone) {
        CompoundTag tag = phone.m_41783_();
        return tag != null && tag.m_128441_(UNITS);
    }

    static int percentFromUnits(int units) {
        int clamped = clamp(units);
        if (clamped <= 0) {
            return 0;
        }
        // Rounds up, so any nonzero charge shows at least 1 percent. Examples: 1 and 100 units
        // give 1, 101 gives 2, and 10000 gives 100.
        return Math.min(100, (clamped + 99) / 100);
    }

    static int clamp(int units) {
        return Math.max(0, Math.min(MAX_UNITS, units));
    }
}
