/*
 * Draws an 18 by 18 pixel-art eye button for showing or hiding marketplace balances. The revealed
 * flag is fixed at construction and picks both the label key and the drawing, so showing the other
 * state takes a new button. Pressing only runs the action passed in.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class MarketplaceBalanceVisibilityButton extends PhoneAbstractButton {
    private final boolean revealed;
    private final Runnable action;

    MarketplaceBalanceVisibilityButton(int x, int y, boolean revealed, Runnable action) {
        super(x, y, 18, 18, Component.m_237115_(revealed
                ? "screen.jalvoto_smartphones.marketplace.purchase.hide_balances"
                : "screen.jalvoto_smartphones.marketplace.purchase.show_balances"));
        this.revealed = revealed;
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
        // Colours follow the phone theme: "dark" gives a light frame around a dark inner, and any
        // other mode gives the reverse. The pupil is green when balances are revealed and grey
        // when hidden.
        var dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int x = m_252754_();
        int y = m_252907_();
        int frame = dark ? 0xFFE7ECE9 : 0xFF34433C;
        int inner = dark ? 0xFF193229 : 0xFFE7F1E7;
        int pupil = revealed ? 0xFF59C978 : 0xFF8C9691;

        // When m_198029_ is true, a backdrop is filled 1 px inside the 18 px bounds, under the
        // eye.
        if (m_198029_()) {
            graphics.m_280509_(x + 1, y + 1, x + 17, y + 17,
                    dark ? 0xFF315144 : 0xFFCDE3D2);
        }

        // Pixel outline of an almond-shaped eye.
        graphics.m_280509_(x + 5, y + 4, x + 13, y + 5, frame);
        graphics.m_280509_(x + 3, y + 5, x + 15, y + 7, frame);
        graphics.m_280509_(x + 2, y + 7, x + 16, y + 11, frame);
        graphics.m_280509_(x + 3, y + 11, x + 15, y + 13, frame);
        graphics.m_280509_(x + 5, y + 13, x + 13, y + 14, frame);
        // The inner fill and the cross-shaped pupil come after the outline, so they cover its
        // middle rows.
        graphics.m_280509_(x + 4, y + 7, x + 14, y + 11, inner);
        graphics.m_280509_(x + 7, y + 6, x + 11, y + 12, pupil);
        graphics.m_280509_(x + 6, y + 8, x + 12, y + 10, pupil);

        if (!revealed) {
            // Diagonal slash while the balances are hidden.
            graphics.m_280509_(x + 3, y + 13, x + 5, y + 15, frame);
            graphics.m_280509_(x + 5, y + 11, x + 7, y + 13, frame);
            graphics.m_280509_(x + 7, y + 9, x + 9, y + 11, frame);
            graphics.m_280509_(x + 9, y + 7, x + 11, y + 9, frame);
            graphics.m_280509_(x + 11, y + 5, x + 13, y + 7, frame);
            graphics.m_280509_(x + 13, y + 3, x + 15, y + 5, frame);
        }
    }
}
