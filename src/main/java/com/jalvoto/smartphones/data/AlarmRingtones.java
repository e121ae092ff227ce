/*
 * Lists the three allowed alarm ringtone ids and maps any id outside that list to the default one.
 */
package com.jalvoto.smartphones.data;

import java.util.List;

public final class AlarmRingtones {
    public static final String DEFAULT = "morning_pulse";
    public static final List<String> IDS = List.of(DEFAULT, "daybreak", "digital_signal");

    private AlarmRingtones() {}

    public static String normalize(String id) {
        return IDS.contains(id) ? id : DEFAULT;
    }
}
