/*
 * Decides whether a conversation uses dark or light colors, falling back to the phone theme, and
 * paints the conversation's wallpaper with a theme-dependent translucent tint on top.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.data.ConversationAppearance;

import net.minecraft.client.gui.GuiGraphics;

final class ConversationAppearanceRenderer {
    private ConversationAppearanceRenderer() {
    }

    /**
     * Only "light" and "dark" override the phone theme, and any other theme value follows
     * phoneDark.
     */
    static boolean isDark(ConversationAppearance appearance, boolean phoneDark) {
        return switch (appearance.theme()) {
            case "light" -> false;
            case "dark" -> true;
            default -> phoneDark;
        };
    }

    static void renderBackground(
            GuiGraphics graphics,
            int left,
            int top,
            int right,
            int bottom,
            ConversationAppearance appearance,
            boolean dark
    ) {
        // Converts the edge coordinates into the width and height that
        // WallpaperRenderer.renderCover expects.
        WallpaperRenderer.renderCover(
                graphics,
                left,
                top,
                right - left,
                bottom - top,
                appearance.background()
        );
        // Translucent tint over the wallpaper to match the theme
        graphics.m_280509_(left, top, right, bottom, dark ? 0x26000000 : 0x10FFFFFF);
    }
}
