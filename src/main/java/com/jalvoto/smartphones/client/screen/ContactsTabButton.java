/*
 * Draws a 26-pixel tab with a label, an accent underline when the tab is selected, and an optional
 * red count badge. Pressing the tab runs its action only when the tab is not already selected.
 * Colors follow the phone theme and accent setting, which are read on every draw.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class ContactsTabButton extends PhoneAbstractButton {
    private final boolean selected;
    private final int badgeCount;
    private final Runnable action;

    ContactsTabButton(int x, int y, int width, boolean selected, int badgeCount, Component label, Runnable action) {
        super(x, y, width, 26, label);
        this.selected = selected;
        this.badgeCount = badgeCount;
        this.action = action;
    }

    @Override
    public void m_5691_() {
        // Pressing a tab that is already selected does nothing.
        if (!selected) {
            action.run();
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int background = dark ? 0xFF19221F : 0xFFE9EAE4;
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // The inset highlight appears only on an unselected tab when m_198029_() is true.
        if (!selected && m_198029_()) {
            graphics.m_280509_(m_252754_() + 2, m_252907_() + 2, m_252754_() + f_93618_ - 2, m_252907_() + f_93619_ - 3,
                    dark ? 0xFF2D3934 : 0xFFDCE4DE);
        }
        int color = selected ? (dark ? 0xFFF5F7F5 : 0xFF22352B) : (dark ? 0xFFA5AEA9 : 0xFF536158);
        // When a badge is shown, the label center moves 8 pixels left to share the space with it.
        int labelX = m_252754_() + f_93618_ / 2 - (badgeCount > 0 ? 8 : 0);
        PhoneTextRenderer.drawCenteredString(graphics, Minecraft.m_91087_().f_91062_, m_6035_(), labelX,
                m_252907_() + 8, color);
        if (selected) {
            int accent = ClientPhoneState.get().settings().accentColor();
            graphics.m_280509_(m_252754_() + 9, m_252907_() + f_93619_ - 3, m_252754_() + f_93618_ - 9,
                    m_252907_() + f_93619_, accent);
        }
        if (badgeCount > 0) {
            // The badge center is placed 40 pixels right of the label center, no matter how wide
            // the label text actually is.
            renderBadge(graphics, labelX + 40, m_252907_() + 6);
        }
    }

    private void renderBadge(GuiGraphics graphics, int centerX, int y) {
        // Counts above 9 show as "9+" in an 18-pixel-wide badge, while counts from 1 to 9 use a
        // 14-pixel badge.
        String value = badgeCount > 9 ? "9+" : Integer.toString(badgeCount);
        int badgeWidth = badgeCount > 9 ? 18 : 14;
        // Two overlapping rectangles form a rounded badge 13 pixels tall, and splitting the width
        // as badgeWidth / 2 and (badgeWidth + 1) / 2 keeps the full width, e.g. width 14 around
        // center 50 spans 43 to 57.
        graphics.m_280509_(centerX - badgeWidth / 2 + 3, y, centerX + (badgeWidth + 1) / 2 - 3, y + 13, 0xFFE34F55);
        graphics.m_280509_(centerX - badgeWidth / 2, y + 3, centerX + (badgeWidth + 1) / 2, y + 10, 0xFFE34F55);
        PhoneTextRenderer.drawCenteredString(graphics, Minecraft.m_91087_().f_91062_,
                Component.m_237113_(value), centerX, y + 3, 0xFFFFFFFF);
    }
}
