/*
 * A 24 by 22 button that draws only a green receiver icon, runs the given Runnable when m_5691_ is
 * called, and uses its label both as a tooltip and for narration through m_168802_.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class ConversationCallButton extends PhoneAbstractButton {
    private static final ResourceLocation ICON = new ResourceLocation("jalvoto_smartphones", "textures/gui/call_shortcut_receiver_green.png");
    private final Runnable action;

    ConversationCallButton(int x, int y, Component label, Runnable action) {
        super(x, y, 24, 22, label);
        this.action = action;
        m_257544_(Tooltip.m_257550_(label));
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
        int iconSize = 20;
        // The icon is drawn at 20 px and centred: (24 - 20) / 2 = 2 px across and (22 - 20) / 2 =
        // 1 px down; the whole 32 by 32 texture is sampled and scaled.
        graphics.m_280411_(ICON, m_252754_() + (f_93618_ - iconSize) / 2, m_252907_() + (f_93619_ - iconSize) / 2,
                iconSize, iconSize, 0.0F, 0.0F, 32, 32, 32, 32);
    }
}
