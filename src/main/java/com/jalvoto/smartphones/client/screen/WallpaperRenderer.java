/*
 * Fills a rectangle with one flat colour chosen by the wallpaper id after
 * PhoneWallpapers.normalize. Ids without a listed case get the default colour.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.PhoneWallpapers;

import net.minecraft.client.gui.GuiGraphics;

final class WallpaperRenderer {
    private WallpaperRenderer() {
    }

    static void renderCover(GuiGraphics graphics, int x, int y, int width, int height, String wallpaperId) {
        // A zero or negative size draws nothing and skips the normalize call.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The switch matches on the normalised id, so different input spellings that normalise to
        // the same id share a colour.
        String wallpaper = PhoneWallpapers.normalize(wallpaperId);
        int color = switch (wallpaper) {
            case "solid_blush" -> 0xFFF2C4D7;
            case "solid_lilac" -> 0xFFCBB4E7;
            case "solid_amethyst" -> 0xFF8062A3;
            case "solid_sky" -> 0xFFB9DDF2;
            case "solid_slate" -> 0xFF33414A;
            case "solid_sand" -> 0xFFE8D6B0;
            case "solid_peach" -> 0xFFE7B99D;
            default -> 0xFFB7D6BE;
        };
        graphics.m_280509_(x, y, x + width, y + height, color);
    }
}
