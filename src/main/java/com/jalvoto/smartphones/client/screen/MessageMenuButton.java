/*
 * An 18x20 button, labelled with the message settings text by default, that runs its action on
 * click. It draws three stacked dots, with a translucent dark fill when m_198029_ is true.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class MessageMenuButton extends PhoneAbstractButton {
    private final Runnable action;

    MessageMenuButton(int x, int y, Runnable action) {
        this(x, y, Component.m_237115_("screen.jalvoto_smartphones.message_settings"), action);
    }

    MessageMenuButton(int x, int y, Component label, Runnable action) {
        super(x, y, 18, 20, label);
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
        if (m_198029_()) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0x33000000);
        }
        int color = 0xFFF4F7F5;
        int centerX = m_252754_() + f_93618_ / 2;
        for (int dot = 0; dot < 3; dot++) {
            // Dots sit 5 pixels apart, starting 5 pixels down. Each dot is a 3x3 square spanning
            // centerX - 1 to centerX + 2, so the first covers rows 4 to 6.
            int y = m_252907_() + 5 + dot * 5;
            graphics.m_280509_(centerX - 1, y - 1, centerX + 2, y + 2, color);
        }
    }
}
