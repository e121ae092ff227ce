/*
 * Draws the small accept or decline button shown on a contact request and runs the given action
 * when clicked. Accept uses the player's accent color and decline a red tone; an inactive button
 * turns grey and a hovered one takes a brighter tone. The label color is then picked from that
 * background for contrast.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class ContactRequestActionButton extends PhoneAbstractButton {
    private final boolean accept;
    private final Runnable action;

    ContactRequestActionButton(int x, int y, int width, boolean accept, Component label, Runnable action) {
        // Height is fixed at 18, and the label sits 5 pixels below the top.
        super(x, y, width, 18, label);
        this.accept = accept;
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
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        // The inactive check comes first, so a disabled button never shows the hover color.
        int background = accept ? ClientPhoneState.get().settings().accentColor() : dark ? 0xFF5A3032 : 0xFFD76464;
        if (!f_93623_) {
            background = dark ? 0xFF3B423F : 0xFFAAB0AC;
        } else if (m_198029_()) {
            background = accept ? 0xFF5F9C76 : 0xFFE34F55;
        }
        // One rectangle inset 3 pixels horizontally and one inset 3 vertically together draw a box
        // with notched corners.
        graphics.m_280509_(m_252754_() + 3, m_252907_(), m_252754_() + f_93618_ - 3, m_252907_() + f_93619_, background);
        graphics.m_280509_(m_252754_(), m_252907_() + 3, m_252754_() + f_93618_, m_252907_() + f_93619_ - 3, background);
        PhoneTextRenderer.drawCenteredString(graphics,
                Minecraft.m_91087_().f_91062_,
                m_6035_(),
                m_252754_() + f_93618_ / 2,
                m_252907_() + 5,
                PhoneThemePalette.readableTextOn(background));
    }
}
