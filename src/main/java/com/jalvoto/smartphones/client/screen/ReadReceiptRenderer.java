/*
 * Draws a small eye glyph marking a message as read or unread at a given corner. Unread gives a
 * flat three-rectangle slit; read builds a coloured eye from nine layered rectangles, where each
 * later fill paints over the earlier ones, so their order sets the result.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;

final class ReadReceiptRenderer {

    private ReadReceiptRenderer() {
    }

    static void renderEye(GuiGraphics graphics, int x, int y, boolean read) {
        if (!read) {
            // The unread slit covers only x+2 to x+11 and y+3 to y+6, inside the 13-by-7 area the
            // read eye uses.
            graphics.m_280509_(x + 2, y + 3, x + 11, y + 6, 0xFF313936);
            graphics.m_280509_(x + 3, y + 3, x + 10, y + 4, 0xFF7C8781);
            graphics.m_280509_(x + 4, y + 4, x + 9, y + 5, 0xFF59635E);
            return;
        }

        graphics.m_280509_(x + 2, y, x + 11, y + 1, 0x552D0C3A);
        graphics.m_280509_(x + 1, y + 1, x + 12, y + 2, 0xFF211128);
        graphics.m_280509_(x, y + 2, x + 13, y + 6, 0xFF160B1B);
        graphics.m_280509_(x + 1, y + 6, x + 12, y + 7, 0xFF211128);
        graphics.m_280509_(x + 1, y + 2, x + 12, y + 6, 0xFF6C2688);
        graphics.m_280509_(x + 2, y + 2, x + 11, y + 5, 0xFFB344D2);
        graphics.m_280509_(x + 4, y + 2, x + 9, y + 6, 0xFFE07AF1);
        graphics.m_280509_(x + 5, y + 3, x + 8, y + 5, 0xFFFFD9FF);
        graphics.m_280509_(x + 6, y + 3, x + 7, y + 5, 0xFF5B176F);
    }
}
