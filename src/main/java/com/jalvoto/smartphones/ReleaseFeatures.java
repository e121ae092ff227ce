/*
 * Compile-time switches that keep the clock app, the bank and the marketplace turned off in this
 * release.
 */
package com.jalvoto.smartphones;

public final class ReleaseFeatures {
    public static final boolean CLOCK_APP = false;
    public static final boolean BANK = false;
    public static final boolean MARKETPLACE = false;

    private ReleaseFeatures() {
    }
}
