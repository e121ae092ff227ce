/*
 * Converts game day time into absolute phone minutes, then schedules alarms, counts days and
 * splits times into hour and minute in that unit.
 */
package com.jalvoto.smartphones.data;

public final class AlarmSchedule {
    public static final int SNOOZE_REAL_MINUTES = 5;
    public static final long REPEATING_DAILY = -1L;

    private static final long MINUTES_PER_DAY = 1_440L;
    private static final long PHONE_MINUTES_PER_REAL_MINUTE = 72L; // 24000 ticks = 20 real minutes

    private AlarmSchedule() {}

    /**
     * dayTime * 3 / 50 maps 24000 ticks to 1440 minutes, and the 360 offset makes dayTime 0 read
     * as 06:00. For example, dayTime 1000 gives 60 + 360 = 420, which is 07:00.
     */
    public static long absolutePhoneMinute(long dayTime) {
        return Math.floorDiv(dayTime * 3L, 50L) + 6L * 60L;
    }

    /**
     * A negative daysFromNow counts as 0, and overflow throws ArithmeticException. At now = 360
     * (06:00 of day 0), 05:00 with daysFromNow 0 gives 300, which is not after now, so 1740 is
     * returned.
     */
    public static long schedule(long dayTime, long daysFromNow, int hour, int minute) {
        long now = absolutePhoneMinute(dayTime);
        long currentDay = Math.floorDiv(now, MINUTES_PER_DAY);
        long targetDay = Math.addExact(currentDay, Math.max(0L, daysFromNow));
        long target = Math.addExact(Math.multiplyExact(targetDay, MINUTES_PER_DAY), hour * 60L + minute);
        // A time that has already passed today moves to the next day.
        return target <= now ? Math.addExact(target, MINUTES_PER_DAY) : target;
    }

    public static long calendarDaysUntil(long now, long target) {
        return Math.max(0L, Math.floorDiv(target, MINUTES_PER_DAY) - Math.floorDiv(now, MINUTES_PER_DAY));
    }

    /**
     * Five real minutes at 72 phone minutes each puts the snooze 360 phone minutes ahead.
     */
    public static long snoozeTarget(long dayTime) {
        return Math.addExact(absolutePhoneMinute(dayTime), SNOOZE_REAL_MINUTES * PHONE_MINUTES_PER_REAL_MINUTE);
    }

    public static int hour(long absoluteMinute) {
        return (int) Math.floorMod(absoluteMinute, MINUTES_PER_DAY) / 60;
    }

    public static int minute(long absoluteMinute) {
        return (int) Math.floorMod(absoluteMinute, 60L);
    }
}
