/*
 * Constant strings that describe the release: the mod version, the target game version, the
 * supported loader range and the voice chat API it is built against.
 */
package com.jalvoto.smartphones;

public final class ReleaseInfo {
    public static final String MOD_VERSION = "0.44.59-forge-1.20.1";
    public static final String MINECRAFT_VERSION = "1.20.1";
    public static final String LOADER_MIN = "47.4.10";
    public static final String LOADER_TESTED_MAX = "47.4.x";
    public static final String VOICE_CHAT_API = "2.6.20";

    private ReleaseInfo() {
    }
}
