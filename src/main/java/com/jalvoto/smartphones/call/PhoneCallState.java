/*
 * Maps the wire name of a call state back to the enum, falling back to IDLE for anything that is
 * not a constant name.
 */
package com.jalvoto.smartphones.call;

/** Presentation-oriented call state exposed to the smartphone UI. */
public enum PhoneCallState {
    IDLE,
    OUTGOING,
    RINGING,
    INCOMING,
    CONNECTED,
    ENDED,
    REJECTED,
    BUSY,
    UNAVAILABLE;

    /**
     * valueOf throws NullPointerException for null and IllegalArgumentException for unknown names.
     * Both cases give IDLE, for example "ringing" in lower case gives IDLE.
     */
    public static PhoneCallState fromNetwork(String value) {
        try {
            return valueOf(value);
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return IDLE;
        }
    }
}
