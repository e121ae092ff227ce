/*
 * A fixed 25x20 button that runs the given action on click, uses its label as its tooltip, and
 * draws its own icon.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class MessageAttachmentButton extends PhoneAbstractButton {
    private final Runnable action;

    MessageAttachmentButton(int x, int y, Runnable action) {
        super(x, y, 25, 20, Component.m_237115_("screen.jalvoto_smartphones.message.attach_photo"));
        this.action = action;
        m_257544_(Tooltip.m_257550_(m_6035_()));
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
        // While f_93623_ is true, m_198029_ chooses between the two lighter shades; otherwise the
        // button uses the darkest one.
        int background = f_93623_
                ? (m_198029_() ? 0xFF5B6460 : 0xFF454D49)
                : 0xFF303633;
        // Two fills, one inset 2 pixels horizontally and one inset 2 pixels vertically, leave
        // notched corners.
        graphics.m_280509_(m_252754_() + 2, m_252907_(), m_252754_() + f_93618_ - 2, m_252907_() + f_93619_, background);
        graphics.m_280509_(m_252754_(), m_252907_() + 2, m_252754_() + f_93618_, m_252907_() + f_93619_ - 2, background);
        int color = f_93623_ ? 0xFFF4F6F5 : 0xFF858C88;
        int left = m_252754_() + 6;
        int top = m_252907_() + 5;
        // The icon is a 13x10 outline holding three bars of different heights along its bottom and
        // a 2x2 square near the top right.
        graphics.m_280637_(left, top, 13, 10, color);
        graphics.m_280509_(left + 2, top + 6, left + 5, top + 8, color);
        graphics.m_280509_(left + 5, top + 4, left + 8, top + 8, color);
        graphics.m_280509_(left + 8, top + 7, left + 11, top + 8, color);
        graphics.m_280509_(left + 9, top + 2, left + 11, top + 4, color);
    }
}
