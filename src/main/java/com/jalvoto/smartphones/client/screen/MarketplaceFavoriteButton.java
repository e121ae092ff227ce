/*
 * A 24 by 20 toggle for saving a marketplace listing, drawn as a bordered box with a heart that is
 * filled when saved; a click only runs the supplied action. renderHeart is static so
 * MarketplaceListingButton can draw the same heart.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class MarketplaceFavoriteButton extends PhoneAbstractButton {
    /**
     * Fixed at construction; showing a different state needs a new button.
     */
    private final boolean saved;
    private final Runnable action;

    MarketplaceFavoriteButton(int x, int y, boolean saved, Runnable action) {
        super(x, y, 24, 20, Component.m_237115_(saved
                ? "screen.jalvoto_smartphones.marketplace.unsave"
                : "screen.jalvoto_smartphones.marketplace.save"));
        this.saved = saved;
        this.action = action;
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The theme is read on every draw, so a settings change shows right away.
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int body = m_198029_() ? (dark ? 0xFF4B3A35 : 0xFFFFE2D1) : (dark ? 0xFF24272A : 0xFFF4E9DE);
        int border = dark ? 0xFF111416 : 0xFF463B34;
        // Two border rectangles offset by 2px cut the corners, and the body inset 2px on all sides
        // leaves a 2px border.
        graphics.m_280509_(m_252754_() + 2, m_252907_(), m_252754_() + f_93618_ - 2, m_252907_() + f_93619_, border);
        graphics.m_280509_(m_252754_(), m_252907_() + 2, m_252754_() + f_93618_, m_252907_() + f_93619_ - 2, border);
        graphics.m_280509_(m_252754_() + 2, m_252907_() + 2, m_252754_() + f_93618_ - 2, m_252907_() + f_93619_ - 2, body);
        // Filled and orange when saved; otherwise an outline in a theme grey.
        renderHeart(graphics, m_252754_() + 5, m_252907_() + 5, saved, saved ? 0xFFFF835F : dark ? 0xFFC9D0CC : 0xFF685B53);
    }

    /**
     * Draws an 11 by 10 pixel heart from x, y: the filled form uses overlapping solid bands, the
     * outline draws only the edge segments of the same shape, and both end in one pixel at x + 6,
     * y + 9.
     */
    static void renderHeart(GuiGraphics graphics, int x, int y, boolean filled, int color) {
        if (filled) {
            graphics.m_280509_(x + 2, y, x + 5, y + 2, color);
            graphics.m_280509_(x + 8, y, x + 11, y + 2, color);
            graphics.m_280509_(x + 1, y + 1, x + 12, y + 5, color);
            graphics.m_280509_(x + 2, y + 5, x + 11, y + 7, color);
            graphics.m_280509_(x + 4, y + 7, x + 9, y + 9, color);
            graphics.m_280509_(x + 6, y + 9, x + 7, y + 10, color);
            return;
        }
        graphics.m_280509_(x + 2, y, x + 5, y + 1, color);
        graphics.m_280509_(x + 8, y, x + 11, y + 1, color);
        graphics.m_280509_(x + 1, y + 1, x + 3, y + 5, color);
        graphics.m_280509_(x + 10, y + 1, x + 12, y + 5, color);
        graphics.m_280509_(x + 2, y + 5, x + 4, y + 7, color);
        graphics.m_280509_(x + 9, y + 5, x + 11, y + 7, color);
        graphics.m_280509_(x + 4, y + 7, x + 6, y + 9, color);
        graphics.m_280509_(x + 7, y + 7, x + 9, y + 9, color);
        graphics.m_280509_(x + 6, y + 9, x + 7, y + 10, color);
    }
}
