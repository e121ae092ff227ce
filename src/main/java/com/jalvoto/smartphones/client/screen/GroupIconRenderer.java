/*
 * Draws a group's icon using only flat colored rectangles, and keeps no state. render fills a
 * square with notched corners, adds a lighter strip near the top and a darker strip near the
 * bottom, then picks one of six pixel-art pictures by the normalized icon name. Each picture is
 * laid out on a 16-by-16 grid, which rect scales by a whole-number factor and centers inside the
 * square.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.GroupIcons;

import net.minecraft.client.gui.GuiGraphics;

final class GroupIconRenderer {
    private GroupIconRenderer() {}

    /**
     * Shortcut that asks for the "people" icon with the same background and placement.
     */
    static void render(GuiGraphics graphics, int x, int y, int size, int background) {
        render(graphics, x, y, size, "people", background);
    }

    static void render(GuiGraphics graphics, int x, int y, int size, String icon, int background) {
        String normalized = GroupIcons.normalize(icon);
        fillPixelRounded(graphics, x, y, size, background);
        // The highlight and shade strips are inset 3 px from each side and shifted by +18 and -20
        // per channel through adjust, so the edge effect works on any background color.
        graphics.m_280509_(x + 3, y + 1, x + size - 3, y + 2, adjust(background, 18));
        graphics.m_280509_(x + 3, y + size - 2, x + size - 3, y + size - 1, adjust(background, -20));

        // Grid scale is size/16 rounded down, with a minimum of 1. For example, size 40 gives
        // scale 2 and a 32 px picture offset by (40-32)/2 = 4 on each axis. Below 16 the scale
        // stays 1 and the offset turns negative, so the picture spills past the square.
        int scale = Math.max(1, size / 16);
        int originX = x + (size - 16 * scale) / 2;
        int originY = y + (size - 16 * scale) / 2;
        // Any name not listed here, including unknown ones, falls back to the people picture.
        switch (normalized) {
            case "village" -> drawVillage(graphics, originX, originY, scale);
            case "campfire" -> drawCampfire(graphics, originX, originY, scale);
            case "diamonds" -> drawDiamonds(graphics, originX, originY, scale);
            case "cherry" -> drawCherry(graphics, originX, originY, scale);
            case "nether" -> drawNether(graphics, originX, originY, scale);
            default -> drawPeople(graphics, originX, originY, scale);
        }
    }

    /**
     * Three figures: one raised in the middle at grid cell (6,3) and two lower ones at (2,7) and
     * (10,7).
     */
    private static void drawPeople(GuiGraphics graphics, int x, int y, int scale) {
        person(graphics, x, y, scale, 6, 3, 0xFF67B879);
        person(graphics, x, y, scale, 2, 7, 0xFF5594BF);
        person(graphics, x, y, scale, 10, 7, 0xFF8B70BD);
    }

    /**
     * A figure is a 3-wide head over a 5-wide body, both offset by (px, py). With py = 7 the body
     * ends at row 14, inside the 16-row grid.
     */
    private static void person(GuiGraphics graphics, int x, int y, int scale, int px, int py, int color) {
        rect(graphics, x, y, scale, px + 1, py, px + 4, py + 3, color);
        rect(graphics, x, y, scale, px, py + 4, px + 5, py + 7, color);
    }

    private static void drawVillage(GuiGraphics graphics, int x, int y, int scale) {
        rect(graphics, x, y, scale, 2, 6, 14, 13, 0xFFD8B36A);
        rect(graphics, x, y, scale, 4, 4, 12, 6, 0xFF9B4D3D);
        rect(graphics, x, y, scale, 6, 2, 10, 4, 0xFF9B4D3D);
        rect(graphics, x, y, scale, 7, 9, 10, 13, 0xFF644634);
        rect(graphics, x, y, scale, 3, 8, 5, 10, 0xFFB9DDF2);
        rect(graphics, x, y, scale, 11, 8, 13, 10, 0xFFB9DDF2);
    }

    private static void drawCampfire(GuiGraphics graphics, int x, int y, int scale) {
        rect(graphics, x, y, scale, 3, 11, 13, 13, 0xFF69432F);
        rect(graphics, x, y, scale, 5, 9, 11, 12, 0xFF9B5A34);
        rect(graphics, x, y, scale, 5, 5, 11, 10, 0xFFF47B20);
        rect(graphics, x, y, scale, 7, 2, 9, 8, 0xFFFFC44D);
        rect(graphics, x, y, scale, 6, 7, 10, 10, 0xFFFFC44D);
    }

    private static void drawDiamonds(GuiGraphics graphics, int x, int y, int scale) {
        rect(graphics, x, y, scale, 5, 2, 11, 4, 0xFF9CF5EE);
        rect(graphics, x, y, scale, 3, 4, 13, 8, 0xFF45D8D2);
        rect(graphics, x, y, scale, 5, 8, 11, 11, 0xFF28A9B1);
        rect(graphics, x, y, scale, 7, 11, 9, 14, 0xFF1B7788);
        rect(graphics, x, y, scale, 7, 4, 9, 8, 0xFFC8FFF7);
    }

    private static void drawCherry(GuiGraphics graphics, int x, int y, int scale) {
        rect(graphics, x, y, scale, 7, 6, 9, 14, 0xFF79513A);
        rect(graphics, x, y, scale, 4, 8, 8, 10, 0xFF79513A);
        rect(graphics, x, y, scale, 8, 5, 12, 7, 0xFF79513A);
        rect(graphics, x, y, scale, 2, 5, 7, 9, 0xFFF29BC2);
        rect(graphics, x, y, scale, 5, 2, 11, 8, 0xFFF6B7D3);
        rect(graphics, x, y, scale, 10, 4, 14, 9, 0xFFE982B0);
        rect(graphics, x, y, scale, 7, 5, 9, 7, 0xFFFFD8E7);
    }

    private static void drawNether(GuiGraphics graphics, int x, int y, int scale) {
        rect(graphics, x, y, scale, 3, 2, 13, 14, 0xFF27202F);
        rect(graphics, x, y, scale, 5, 4, 11, 12, 0xFF7D3E9D);
        rect(graphics, x, y, scale, 6, 5, 10, 11, 0xFFA45BC5);
        rect(graphics, x, y, scale, 7, 6, 9, 8, 0xFFD2A4E7);
    }

    /**
     * Converts grid edges to screen pixels by multiplying each by scale and adding the centered
     * origin. For example, (2,6)-(14,13) at scale 2 covers 24 by 14 px.
     */
    private static void rect(GuiGraphics graphics, int x, int y, int scale, int left, int top,
                             int right, int bottom, int color) {
        graphics.m_280509_(
            x + left * scale,
            y + top * scale,
            x + right * scale,
            y + bottom * scale,
            color
        );
    }

    /**
     * Two overlapping fills, one narrowed by 2 px on the left and right and one on the top and
     * bottom, leave each 2-by-2 corner unpainted, which gives a stepped rounded outline.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int x, int y, int size, int color) {
        graphics.m_280509_(x + 2, y, x + size - 2, y + size, color);
        graphics.m_280509_(x, y + 2, x + size, y + size - 2, color);
    }

    /**
     * Adds amount to each RGB channel and clamps to 0..255 so a channel cannot wrap, while alpha
     * is kept. For example, 0xFFF0F0F0 with +18 becomes 0xFFFFFFFF, and a red channel of 10 with
     * -20 becomes 0.
     */
    private static int adjust(int color, int amount) {
        int red = Math.max(0, Math.min(255, ((color >> 16) & 0xFF) + amount));
        int green = Math.max(0, Math.min(255, ((color >> 8) & 0xFF) + amount));
        int blue = Math.max(0, Math.min(255, (color & 0xFF) + amount));
        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }
}
