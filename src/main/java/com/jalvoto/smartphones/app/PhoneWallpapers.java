/*
 * Lists the solid-colour wallpaper ids and maps any other id onto one of them, falling back to
 * solid_mint.
 */
package com.jalvoto.smartphones.app;

import java.util.List;

public final class PhoneWallpapers {
    public static final String DEFAULT = "solid_mint";
    public static final List<String> ALL = List.of(
            DEFAULT,
            "solid_lilac",
            "solid_sky",
            "solid_blush",
            "solid_sand",
            "solid_slate",
            "solid_amethyst",
            "solid_peach"
    );

    private PhoneWallpapers() {
    }

    public static boolean contains(String wallpaper) {
        return wallpaper != null && ALL.contains(wallpaper);
    }

    // Older wallpaper ids are mapped to the closest solid colour.
    public static String normalize(String wallpaper) {
        // Current ids pass through unchanged, and every other branch returns a member of ALL, so
        // the result is always valid.
        if (contains(wallpaper)) {
            return wallpaper;
        }
        if (wallpaper == null) {
            return DEFAULT;
        }
        // Example: "honeybees" becomes "solid_sand", while an id not listed, such as "ocean",
        // becomes "solid_mint".
        return switch (wallpaper) {
            case "creepers", "creeper_landscape", "allcmenes", "chat_mint" -> "solid_mint";
            case "chat_lilac" -> "solid_lilac";
            case "clouds", "diamond", "ice", "swords_blue" -> "solid_sky";
            case "heart_soft", "hearts", "potions" -> "solid_blush";
            case "bees_trail", "honeybees" -> "solid_sand";
            case "blocks", "endermen", "mining", "moon" -> "solid_slate";
            case "nephro", "swords_amethyst" -> "solid_amethyst";
            case "books", "sunset" -> "solid_peach";
            default -> DEFAULT;
        };
    }
}
