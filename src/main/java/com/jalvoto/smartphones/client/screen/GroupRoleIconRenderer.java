/*
 * Draws three small pixel-art icons (a crown, a sword and a remove cross) straight into a
 * GuiGraphics, so screens that list group members can show role markers without texture files.
 * Each icon is built from solid rectangles placed relative to a top-left point (x, y), and every
 * call takes two corners and an ARGB colour. The class holds no state, so the methods can be
 * called in any order during a render pass.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;

final class GroupRoleIconRenderer {
    /**
     * Private constructor: the class only offers static drawing helpers and is never instantiated.
     */
    private GroupRoleIconRenderer() {
    }

    /**
     * The crown fills a box 10 wide and 8 tall: three prongs start at x, x+4 and x+8, with the
     * middle one lighter and two pixels taller. A band joins them from y+4, and a dark base row
     * sits at y+7.
     */
    static void renderCrown(GuiGraphics graphics, int x, int y) {
        int gold = 0xFFF2C84B;
        int light = 0xFFFFE27A;
        int dark = 0xFF9B6B1F;

        graphics.m_280509_(x, y + 2, x + 2, y + 5, gold);
        graphics.m_280509_(x + 4, y, x + 6, y + 5, light);
        graphics.m_280509_(x + 8, y + 2, x + 10, y + 5, gold);
        graphics.m_280509_(x + 1, y + 4, x + 9, y + 7, gold);
        graphics.m_280509_(x + 1, y + 7, x + 9, y + 8, dark);
    }

    /**
     * The blade runs diagonally from the top right (x+9..x+12) down to the bottom left, then comes
     * an edge block, a guard and a grip reaching y+13. When highlighted is true, all three
     * variable colours switch to the brighter palette, while the grip colour stays the same.
     */
    static void renderSword(GuiGraphics graphics, int x, int y, boolean highlighted) {
        int blade = highlighted ? 0xFFB9E7FF : 0xFFD7DDDA;
        int edge = highlighted ? 0xFF4C91BD : 0xFF7D8781;
        int guard = highlighted ? 0xFFF2C84B : 0xFF9E8350;
        graphics.m_280509_(x + 9, y, x + 12, y + 3, blade);
        graphics.m_280509_(x + 7, y + 2, x + 11, y + 5, blade);
        graphics.m_280509_(x + 5, y + 4, x + 9, y + 7, blade);
        graphics.m_280509_(x + 3, y + 6, x + 7, y + 9, edge);
        graphics.m_280509_(x + 1, y + 8, x + 7, y + 10, guard);
        graphics.m_280509_(x + 3, y + 9, x + 5, y + 13, 0xFF795333);
    }

    /**
     * Two overlapping diagonal strokes of 3-pixel blocks form an 11×11 X, and they share the
     * single central block at x+5..x+7.
     */
    static void renderRemove(GuiGraphics graphics, int x, int y) {
        int red = 0xFFE05252;
        graphics.m_280509_(x + 1, y, x + 4, y + 3, red);
        graphics.m_280509_(x + 8, y, x + 11, y + 3, red);
        graphics.m_280509_(x + 3, y + 2, x + 6, y + 5, red);
        graphics.m_280509_(x + 6, y + 2, x + 9, y + 5, red);
        graphics.m_280509_(x + 5, y + 4, x + 7, y + 7, red);
        graphics.m_280509_(x + 3, y + 6, x + 6, y + 9, red);
        graphics.m_280509_(x + 6, y + 6, x + 9, y + 9, red);
        graphics.m_280509_(x + 1, y + 8, x + 4, y + 11, red);
        graphics.m_280509_(x + 8, y + 8, x + 11, y + 11, red);
    }
}
