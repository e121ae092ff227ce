/*
 * Maps a lock wallpaper id to one flat colour and fills the given rectangle with it; WALLPAPERS
 * sets the order the settings screen cycles through.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;

final class LockWallpaperRenderer {
    static final String[] WALLPAPERS = {"forest", "midnight", "sunset", "amethyst"};

    private LockWallpaperRenderer() {
    }

    static void render(GuiGraphics graphics, int x, int y, int width, int height,
                       String wallpaper) {
        int color = switch (wallpaper) {
            case "midnight" -> 0xFF263746;
            case "sunset" -> 0xFFE7B99D;
            case "amethyst" -> 0xFF8062A3;
            // Any id outside the three named cases, "forest" included, uses this default colour.
            default -> 0xFF6E9B7B;
        };
        graphics.m_280509_(x, y, x + width, y + height, color);
    }
}
