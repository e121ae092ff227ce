/*
 * Maps presence status strings to a translated contact label and a theme-dependent dot colour.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.network.chat.Component;

final class PresenceUi {
    private PresenceUi() {}

    static Component label(String status) {
        // Unknown statuses fall back to the "online" label key, so the translation key always
        // names a known status.
        String safeStatus = switch (status) { case "busy", "away", "invisible", "offline" -> status; default -> "online"; };
        return Component.m_237115_("screen.jalvoto_smartphones.contact." + safeStatus);
    }

    static int color(String status, boolean dark) {
        return switch (status) {
            case "online" -> dark ? 0xFF65B96E : 0xFF18743C;
            case "busy" -> dark ? 0xFFE05252 : 0xFFA82C35;
            case "away" -> dark ? 0xFFF0A442 : 0xFF875600;
            // "invisible", "offline" and any unknown value share the grey colour.
            default -> dark ? 0xFF9AA39F : 0xFF536158;
        };
    }
}
