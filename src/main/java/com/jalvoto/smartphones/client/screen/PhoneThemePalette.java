/*
 * Maps a phone's settings to ARGB colours for each part of the phone screen: the shell, status
 * bar, content area, surfaces, dividers and buttons. Every lookup first passes the theme name
 * through PhoneSettings.normalizeVisualTheme, and any name that matches no case falls to the
 * default branch. Most lookups also switch on dark mode (themeMode exactly "dark") and, for some
 * parts, the high-contrast flag. Shell highlight and shadow are derived from the shell colour by
 * brightening or darkening it. readableTextOn picks light or dark text for a given background by
 * comparing contrast ratios. The class has only static methods and keeps no state.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.data.PhoneSettings;

final class PhoneThemePalette {
    private PhoneThemePalette() {
    }

    /**
     * All settings-based lookups switch on this normalized id, so their case labels only need to
     * match normalized names.
     */
    static String id(PhoneSettings settings) {
        return PhoneSettings.normalizeVisualTheme(settings.visualTheme());
    }

    /**
     * Normalizes the name again, so callers may pass raw theme strings; an unknown name gets the
     * default dark green accent.
     */
    static int defaultAccent(String theme) {
        return switch (PhoneSettings.normalizeVisualTheme(theme)) {
            case "redstone" -> 0xFF8A3F32;
            case "ender" -> 0xFF6A4C73;
            case "allcmenes" -> 0xFF4CDD2E;
            case "sky" -> 0xFF5A9FC7;
            case "blush" -> 0xFFC77B9F;
            default -> 0xFF23352D;
        };
    }

    /**
     * Only "allcmenes" has a separate second accent; for every other theme this returns the same
     * value as defaultAccent.
     */
    static int secondaryAccent(String theme) {
        return PhoneSettings.normalizeVisualTheme(theme).equals("allcmenes")
                ? 0xFFF12699
                : defaultAccent(theme);
    }

    static String defaultWallpaper(String theme) {
        return switch (PhoneSettings.normalizeVisualTheme(theme)) {
            case "redstone" -> "solid_peach";
            case "ender" -> "solid_amethyst";
            case "allcmenes" -> "solid_mint";
            case "sky" -> "solid_sky";
            case "blush" -> "solid_blush";
            default -> "solid_mint";
        };
    }

    static int content(PhoneSettings settings) {
        // Dark mode only when themeMode equals "dark" exactly; any other value gives the light
        // variant.
        boolean dark = settings.themeMode().equals("dark");
        // High contrast overrides the theme entirely: near-black in dark mode, pure white in light
        // mode.
        if (settings.highContrast()) {
            return dark ? 0xFF050506 : 0xFFFFFFFF;
        }
        return switch (id(settings)) {
            case "redstone" -> dark ? 0xFF251D1A : 0xFFF5ECE2;
            case "ender" -> dark ? 0xFF191723 : 0xFFF0ECF6;
            case "allcmenes" -> dark ? 0xFF101210 : 0xFFF1F5F1;
            case "sky" -> dark ? 0xFF18242B : 0xFFEAF6FC;
            case "blush" -> dark ? 0xFF281D24 : 0xFFFFF0F6;
            default -> dark ? 0xFF202625 : 0xFFF3F0E8;
        };
    }

    /**
     * Ignores both the theme and high contrast; only dark or light mode picks the colour.
     */
    static int contentSecondary(PhoneSettings settings) {
        boolean dark = settings.themeMode().equals("dark");
        return dark ? 0xFF151113 : 0xFFFFF1F8;
    }

    static int statusBar(PhoneSettings settings) {
        // In high contrast the status bar is near-black in both light and dark mode.
        if (settings.highContrast()) {
            return 0xFF050506;
        }
        boolean dark = settings.themeMode().equals("dark");
        return switch (id(settings)) {
            case "redstone" -> dark ? 0xFF211512 : 0xFF3B251F;
            case "ender" -> dark ? 0xFF100E18 : 0xFF292238;
            case "allcmenes" -> dark ? 0xFF247029 : 0xFF26752B;
            case "sky" -> dark ? 0xFF11202A : 0xFF315B73;
            case "blush" -> dark ? 0xFF28151F : 0xFF714057;
            default -> dark ? 0xFF111715 : 0xFF28312D;
        };
    }

    /**
     * Unlike content and surface, the shell ignores high contrast.
     */
    static int shell(PhoneSettings settings) {
        boolean dark = settings.themeMode().equals("dark");
        return switch (id(settings)) {
            case "redstone" -> dark ? 0xFF211916 : 0xFF372822;
            case "ender" -> dark ? 0xFF151321 : 0xFF29253A;
            case "allcmenes" -> dark ? 0xFF182018 : 0xFF293329;
            case "sky" -> dark ? 0xFF14212A : 0xFF263844;
            case "blush" -> dark ? 0xFF251820 : 0xFF3B2932;
            default -> dark ? 0xFF151B28 : 0xFF202638;
        };
    }

    /**
     * Adds 28 to each channel, so the default light shell 0xFF202638 becomes 0xFF3C4254.
     */
    static int shellHighlight(PhoneSettings settings) {
        return adjust(shell(settings), 28);
    }

    /**
     * Subtracts 22 from each channel, so 0xFF202638 becomes 0xFF0A1022; channels already below 22
     * clamp at 0.
     */
    static int shellShadow(PhoneSettings settings) {
        return adjust(shell(settings), -22);
    }

    /**
     * hovered picks a slightly stronger tint of the same theme colour so the hover state stays in
     * the palette.
     */
    static int surface(PhoneSettings settings, boolean hovered) {
        boolean dark = settings.themeMode().equals("dark");
        if (settings.highContrast()) {
            return dark ? 0xFF050506 : 0xFFFFFFFF;
        }
        return switch (id(settings)) {
            case "redstone" -> dark
                    ? (hovered ? 0xFF44312A : 0xFF352721)
                    : (hovered ? 0xFFF0DED0 : 0xFFFBF4EB);
            case "ender" -> dark
                    ? (hovered ? 0xFF353047 : 0xFF282438)
                    : (hovered ? 0xFFE4DDED : 0xFFF8F4FB);
            case "allcmenes" -> dark
                    ? (hovered ? 0xFF303830 : 0xFF222822)
                    : (hovered ? 0xFFE6ECE6 : 0xFFF8FAF8);
            case "sky" -> dark
                    ? (hovered ? 0xFF30444F : 0xFF253640)
                    : (hovered ? 0xFFDCEEF7 : 0xFFF5FBFE);
            case "blush" -> dark
                    ? (hovered ? 0xFF49333F : 0xFF382831)
                    : (hovered ? 0xFFF5DFE9 : 0xFFFFF7FA);
            default -> dark
                    ? (hovered ? 0xFF35403B : 0xFF29312E)
                    : (hovered ? 0xFFE8EFE9 : 0xFFF8F6F0);
        };
    }

    static int divider(PhoneSettings settings) {
        boolean dark = settings.themeMode().equals("dark");
        return switch (id(settings)) {
            case "redstone" -> dark ? 0xFF63443A : 0xFFDEC8B8;
            case "ender" -> dark ? 0xFF514866 : 0xFFD2C8DE;
            case "allcmenes" -> dark ? 0xFF4CDD2E : 0xFFB8DDB9;
            case "sky" -> dark ? 0xFF4B6370 : 0xFFC6DCE7;
            case "blush" -> dark ? 0xFF6B4A5A : 0xFFE5CAD6;
            default -> dark ? 0xFF45504B : 0xFFD5DCD6;
        };
    }

    /**
     * Button colours depend only on the theme and hover, not on dark mode or high contrast.
     */
    static int buttonBody(PhoneSettings settings, boolean hovered) {
        return switch (id(settings)) {
            case "redstone" -> hovered ? 0xFF765044 : 0xFF5D4037;
            case "ender" -> hovered ? 0xFF625477 : 0xFF4D4260;
            case "allcmenes" -> hovered ? 0xFF329C2C : 0xFF267E23;
            case "sky" -> hovered ? 0xFF669BB8 : 0xFF4F809A;
            case "blush" -> hovered ? 0xFFB66F91 : 0xFF985A78;
            default -> hovered ? 0xFF555A5E : 0xFF44484B;
        };
    }

    static int buttonHighlight(PhoneSettings settings, boolean hovered) {
        return switch (id(settings)) {
            case "redstone" -> hovered ? 0xFFB17A65 : 0xFF93604F;
            case "ender" -> hovered ? 0xFF9482AA : 0xFF796A8E;
            case "allcmenes" -> hovered ? 0xFF79EF5D : 0xFF4CDD2E;
            case "sky" -> hovered ? 0xFFA2D0E7 : 0xFF82B5CF;
            case "blush" -> hovered ? 0xFFE7A9C5 : 0xFFCC8BAA;
            default -> hovered ? 0xFF858B8F : 0xFF717679;
        };
    }

    static int buttonShadow(PhoneSettings settings) {
        return switch (id(settings)) {
            case "redstone" -> 0xFF2E1D18;
            case "ender" -> 0xFF282132;
            case "allcmenes" -> 0xFF123812;
            case "sky" -> 0xFF203945;
            case "blush" -> 0xFF4B2939;
            default -> 0xFF25282A;
        };
    }

    /**
     * Not keyed by settings; callers choose these pink button colours themselves.
     */
    static int allcmenesButtonBody(boolean hovered) {
        return hovered ? 0xFFD52388 : 0xFFB71970;
    }

    static int allcmenesButtonHighlight(boolean hovered) {
        return hovered ? 0xFFFF62BC : 0xFFF12699;
    }

    /**
     * Compares two contrast ratios of the form (lighter + 0.05) / (darker + 0.05): against white,
     * whose luminance is taken as 1.0, and against the dark text colour 0xFF101210. On a black
     * background the white ratio is 21 and the dark ratio is below 1, so the light text colour is
     * returned; ties also go to light text.
     */
    static int readableTextOn(int background) {
        double luminance = relativeLuminance(background);
        double white = 1.05 / (luminance + 0.05);
        double dark = (luminance + 0.05) / (relativeLuminance(0xFF101210) + 0.05);
        return white >= dark ? 0xFFF1F3F2 : 0xFF101210;
    }

    /**
     * Alpha is ignored. The weights sum to 1, so the result lies between 0 (black) and 1 (white).
     */
    private static double relativeLuminance(int color) {
        double red = linear((color >> 16) & 0xFF);
        double green = linear((color >> 8) & 0xFF);
        double blue = linear(color & 0xFF);
        return red * 0.2126 + green * 0.7152 + blue * 0.0722;
    }

    private static double linear(int channel) {
        double value = channel / 255.0;
        // Converts an sRGB channel to linear light, in the WCAG style: a linear segment for small
        // values and a 2.4 power curve above 0.03928.
        return value <= 0.03928 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
    }

    /**
     * Each channel is clamped to 0..255 so large amounts saturate rather than wrap into the
     * neighbouring channel; alpha is kept unchanged.
     */
    private static int adjust(int color, int amount) {
        int red = Math.max(0, Math.min(255, ((color >> 16) & 0xFF) + amount));
        int green = Math.max(0, Math.min(255, ((color >> 8) & 0xFF) + amount));
        int blue = Math.max(0, Math.min(255, (color & 0xFF) + amount));
        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }
}
