/*
 * Acts as a compact button that runs the supplied Runnable when m_5691_ is called, and draws
 * itself as stacked rectangles whose border and fill shades depend on f_93623_ and m_198029_().
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class PhoneHomeButton extends PhoneAbstractButton {
    private final Runnable action;

    PhoneHomeButton(int x, int y, int w, int h, Runnable action) {
        super(x, y, w, h, Component.m_237115_("screen.jalvoto_smartphones.home_button"));
        this.action = action;
        m_257544_(Tooltip.m_257550_(m_6035_()));
    }

    /**
     * Pressing hands off entirely to the action given at construction, and the button keeps no
     * state of its own.
     */
    @Override public void m_5691_() { this.action.run(); }
    @Override protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = m_252754_();
        int top = m_252907_();
        int right = left + this.f_93618_;
        int bottom = top + this.f_93619_;
        // When f_93623_ is false the third shade is used whatever m_198029_() returns; otherwise
        // m_198029_() picks between the first two, and the fill below follows the same choice.
        int border = this.f_93623_ ? (this.m_198029_() ? 0xFF8D97AB : 0xFF545D72) : 0xFF323847;
        int fill = this.f_93623_ ? (this.m_198029_() ? 0xFF30394B : 0xFF1E2635) : 0xFF171C27;
        // The first two passes form a dark plate with chamfered corners by trimming 3 and then 1
        // pixel at the sides; for a 20-wide button the full-height strip spans left+3 to left+17.
        // Later passes inset by one more pixel each, leaving the border two pixels thick at the
        // top and one at the bottom.
        graphics.m_280509_(left + 3, top, right - 3, bottom, 0xFF05070A);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, 0xFF05070A);
        graphics.m_280509_(left + 4, top + 1, right - 4, bottom - 1, border);
        graphics.m_280509_(left + 2, top + 3, right - 2, bottom - 3, border);
        graphics.m_280509_(left + 4, top + 3, right - 4, bottom - 2, fill);
    }
}
