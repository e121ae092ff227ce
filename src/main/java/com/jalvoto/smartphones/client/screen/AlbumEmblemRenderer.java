/*
 * Draws one of ten small pixel-art emblems on an 8 by 8 grid, with each grid cell filled as a
 * scale by scale block. render picks the drawing from the emblem index. Each shape method paints a
 * few solid rectangles through rect, and later rectangles cover earlier ones, so their order
 * shapes the picture.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;

final class AlbumEmblemRenderer {
    /**
     * Must equal the number of shapes the switch can reach: cases 0 to 8 plus the default make
     * ten.
     */
    static final int COUNT = 10;

    private AlbumEmblemRenderer() {}

    static void render(GuiGraphics graphics, int emblem, int x, int y, int scale) {
        // A scale of zero or below is drawn at one pixel per cell.
        int pixel = Math.max(1, scale);
        // floorMod maps any int into 0–9, negatives included. For example, -1 becomes 9 (camera)
        // and 12 becomes 2 (flower).
        switch (Math.floorMod(emblem, COUNT)) {
            case 0 -> star(graphics, x, y, pixel);
            case 1 -> heart(graphics, x, y, pixel);
            case 2 -> flower(graphics, x, y, pixel);
            case 3 -> sun(graphics, x, y, pixel);
            case 4 -> moon(graphics, x, y, pixel);
            case 5 -> leaf(graphics, x, y, pixel);
            case 6 -> mountain(graphics, x, y, pixel);
            case 7 -> sword(graphics, x, y, pixel);
            case 8 -> crown(graphics, x, y, pixel);
            // With the index already reduced to 0–9, the default branch is reached only by 9.
            default -> camera(graphics, x, y, pixel);
        }
    }

    private static void star(GuiGraphics g, int x, int y, int s) {
        // A vertical bar and a horizontal bar form a cross, and the paler 4 by 4 centre is painted
        // over their crossing.
        rect(g, x + 3 * s, y, 2, 7, s, 0xFFFFD45A);
        rect(g, x, y + 3 * s, 8, 2, s, 0xFFFFD45A);
        rect(g, x + 2 * s, y + 2 * s, 4, 4, s, 0xFFFFF0A0);
    }

    private static void heart(GuiGraphics g, int x, int y, int s) {
        rect(g, x + s, y + s, 2, 2, s, 0xFFFF6B73);
        rect(g, x + 5 * s, y + s, 2, 2, s, 0xFFFF6B73);
        // The wide middle band is drawn after the two lobes and overlaps their lower row, joining
        // them into one shape.
        rect(g, x, y + 2 * s, 8, 3, s, 0xFFE74755);
        rect(g, x + s, y + 5 * s, 6, 1, s, 0xFFE74755);
        rect(g, x + 2 * s, y + 6 * s, 4, 1, s, 0xFFB92F43);
        rect(g, x + 3 * s, y + 7 * s, 2, 1, s, 0xFFB92F43);
    }

    private static void flower(GuiGraphics g, int x, int y, int s) {
        rect(g, x + 3 * s, y, 2, 3, s, 0xFFF08BD5);
        rect(g, x, y + 3 * s, 3, 2, s, 0xFFF08BD5);
        rect(g, x + 5 * s, y + 3 * s, 3, 2, s, 0xFFF08BD5);
        rect(g, x + 3 * s, y + 5 * s, 2, 3, s, 0xFFD568B9);
        // The yellow centre goes last so it covers the spot where the petals meet.
        rect(g, x + 3 * s, y + 3 * s, 2, 2, s, 0xFFFFD45A);
    }

    private static void sun(GuiGraphics g, int x, int y, int s) {
        rect(g, x + 3 * s, y, 2, 2, s, 0xFFFFD45A);
        rect(g, x + 3 * s, y + 6 * s, 2, 2, s, 0xFFFFD45A);
        rect(g, x, y + 3 * s, 2, 2, s, 0xFFFFD45A);
        rect(g, x + 6 * s, y + 3 * s, 2, 2, s, 0xFFFFD45A);
        // The four rays sit on the grid edges, and the orange 4 by 4 core fills the middle between
        // them.
        rect(g, x + 2 * s, y + 2 * s, 4, 4, s, 0xFFFFB92E);
    }

    private static void moon(GuiGraphics g, int x, int y, int s) {
        rect(g, x + 2 * s, y, 4, 1, s, 0xFFDDD8FF);
        rect(g, x + s, y + s, 5, 2, s, 0xFFB8ADF0);
        rect(g, x, y + 3 * s, 5, 3, s, 0xFF8F7ED2);
        rect(g, x + s, y + 6 * s, 5, 1, s, 0xFF8F7ED2);
        // Painted last in a dark colour over the lighter disc, this square bites out the right
        // side and leaves a crescent.
        rect(g, x + 3 * s, y + 2 * s, 4, 4, s, 0xFF202625);
    }

    private static void leaf(GuiGraphics g, int x, int y, int s) {
        rect(g, x + 4 * s, y, 3, 2, s, 0xFF7BD66A);
        rect(g, x + 2 * s, y + 2 * s, 5, 3, s, 0xFF55B95E);
        rect(g, x + s, y + 5 * s, 4, 2, s, 0xFF34884C);
        rect(g, x, y + 7 * s, 2, 1, s, 0xFF24633A);
        // The pale vein is drawn after the leaf body so it shows on top.
        rect(g, x + 2 * s, y + 4 * s, 4, 1, s, 0xFFB7E68D);
    }

    private static void mountain(GuiGraphics g, int x, int y, int s) {
        rect(g, x + 3 * s, y, 2, 2, s, 0xFFF4F5F2);
        rect(g, x + 2 * s, y + 2 * s, 4, 2, s, 0xFF92B9C7);
        rect(g, x + s, y + 4 * s, 6, 2, s, 0xFF66899C);
        rect(g, x, y + 6 * s, 8, 2, s, 0xFF42687D);
        // A one-cell-wide highlight drawn over the upper slope.
        rect(g, x + 3 * s, y + 2 * s, 1, 2, s, 0xFFDCE8EC);
    }

    private static void sword(GuiGraphics g, int x, int y, int s) {
        rect(g, x + 5 * s, y, 2, 2, s, 0xFFE7F0EF);
        rect(g, x + 4 * s, y + 2 * s, 2, 3, s, 0xFF9FC1C9);
        rect(g, x + 3 * s, y + 5 * s, 2, 1, s, 0xFF7E9BA5);
        rect(g, x + s, y + 5 * s, 5, 2, s, 0xFFFFD45A);
        rect(g, x + s, y + 7 * s, 2, 1, s, 0xFF9A6545);
    }

    private static void crown(GuiGraphics g, int x, int y, int s) {
        rect(g, x, y + s, 2, 2, s, 0xFFFFD45A);
        rect(g, x + 3 * s, y, 2, 3, s, 0xFFFFE47E);
        rect(g, x + 6 * s, y + s, 2, 2, s, 0xFFFFD45A);
        rect(g, x + s, y + 3 * s, 6, 3, s, 0xFFE6A82C);
        rect(g, x + s, y + 6 * s, 6, 2, s, 0xFFB97B24);
    }

    /**
     * The dark lens is painted over the body, then a one-cell glint inside it and a red dot at the
     * left.
     */
    private static void camera(GuiGraphics g, int x, int y, int s) {
        rect(g, x + 2 * s, y + s, 4, 2, s, 0xFF7DD3CF);
        rect(g, x, y + 3 * s, 8, 5, s, 0xFF4D7183);
        rect(g, x + 3 * s, y + 4 * s, 3, 3, s, 0xFF101A22);
        rect(g, x + 4 * s, y + 5 * s, 1, 1, s, 0xFF8CD8D4);
        rect(g, x + s, y + 4 * s, 1, 1, s, 0xFFFF6B55);
    }

    /**
     * The x and y values arrive already in pixels, while w and h are grid cells multiplied by s.
     * For example, at s = 2 the star's vertical bar spans 4 by 14 pixels.
     */
    private static void rect(GuiGraphics g, int x, int y, int w, int h, int s, int color) {
        g.m_280509_(x, y, x + w * s, y + h * s, color);
    }
}
