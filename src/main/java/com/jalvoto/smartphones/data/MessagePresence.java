/*
 * Turns a stored presence string into what contacts see. normalizePreference reduces any stored
 * string to one of four values, and visibleStatus applies connection state and invisibility on top
 * of that.
 */
package com.jalvoto.smartphones.data;

/**
 * Message presence. A player picks online, busy, away or invisible; contacts see "offline" for a
 * player who is not connected or who chose invisible.
 */
public final class MessagePresence {
    private static final String ONLINE = "online";
    private static final String BUSY = "busy";
    private static final String AWAY = "away";
    private static final String INVISIBLE = "invisible";
    private static final String OFFLINE = "offline";

    private MessagePresence() {}

    /**
     * Case-sensitive whitelist of the four choices. Null and anything else, "offline" included,
     * become "online".
     */
    public static String normalizePreference(String value) {
        if (value == null) return ONLINE;
        return switch (value) {
            // Matching is exact, so "Busy" with a capital letter falls to the default.
            case BUSY, AWAY, INVISIBLE -> value;
            default -> ONLINE;
        };
    }

    /**
     * What other players see: "offline" when the player is not connected or is invisible,
     * otherwise the normalized stored choice.
     */
    public static String visibleStatus(String stored, boolean online) {
        String preference = normalizePreference(stored);
        // Works on the normalized value, so a connected player with an unknown stored string shows
        // as online.
        if (!online || preference.equals(INVISIBLE)) return OFFLINE;
        return preference;
    }
}
