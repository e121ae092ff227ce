/*
 * Draws a free home-screen slot as a dashed square with a plus sign and runs the given action when
 * clicked. The label from the translation key serves as both the message and the tooltip.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class HomeEmptySlotButton extends PhoneAbstractButton {
    private final Runnable action;

    HomeEmptySlotButton(int x, int y, int width, int height, Runnable action) {
        super(x, y, width, height, Component.m_237115_("screen.jalvoto_smartphones.home.edit.free_slot"));
        this.action = action;
        this.m_257544_(Tooltip.m_257550_(this.m_6035_()));
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The square is at most 34 pixels and also fits the button's width and height; it is
        // centred horizontally and aligned to the top.
        int size = Math.min(34, Math.min(this.f_93618_, this.f_93619_));
        int x = this.m_252754_() + (this.f_93618_ - size) / 2;
        int y = this.m_252907_();
        // Hovering makes both the fill and the outline more opaque.
        int fill = this.m_198029_() ? 0x664F5B55 : 0x332C3531;
        int outline = this.m_198029_() ? 0xFFEAF2ED : 0x999AA59F;
        graphics.m_280509_(x + 2, y + 2, x + size - 2, y + size - 2, fill);
        // Dashes 3 pixels long start every 6 pixels along all four edges, and min(size, ...) cuts
        // the last dash at the edge. For size 34, dashes start at 0, 6, …, 30, and the last one
        // spans 30..33.
        for (int dash = 0; dash < size; dash += 6) {
            graphics.m_280509_(x + dash, y, x + Math.min(size, dash + 3), y + 1, outline);
            graphics.m_280509_(x + dash, y + size - 1, x + Math.min(size, dash + 3), y + size, outline);
            graphics.m_280509_(x, y + dash, x + 1, y + Math.min(size, dash + 3), outline);
            graphics.m_280509_(x + size - 1, y + dash, x + size, y + Math.min(size, dash + 3), outline);
        }
        int centerX = x + size / 2;
        int centerY = y + size / 2;
        // Two crossing 11×3 bars, running from centre − 5 to centre + 6, form the plus sign.
        graphics.m_280509_(centerX - 5, centerY - 1, centerX + 6, centerY + 2, outline);
        graphics.m_280509_(centerX - 1, centerY - 5, centerX + 2, centerY + 6, outline);
    }
}
