/*
 * Renders a save button with an accent fill, pixel-rounded corners, an offset shadow, a top shine
 * strip, a small check-mark icon and a centred label. When f_93623_ is not set, the fill turns
 * grey and presses do nothing. On hover, the fill is brightened. The text colour is chosen from
 * the fill so it stays readable.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class ProfileSaveButton extends PhoneAbstractButton {
    private final Runnable action;

    ProfileSaveButton(int x, int y, int width, int height, Component label, Runnable action) {
        super(x, y, width, height, label);
        this.action = action;
    }

    /**
     * The action runs only while f_93623_ is set; otherwise the press is ignored.
     */
    @Override
    public void m_5691_() { if (f_93623_) action.run(); }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = m_252754_();
        int top = m_252907_();
        int right = left + f_93618_;
        int bottom = top + f_93619_;
        int fill = f_93623_ ? ClientPhoneState.get().settings().accentColor() : 0xFF59615D;
        if (f_93623_ && m_198029_()) fill = brighten(fill, 22);
        // The shadow uses the same rounded shape, shifted 2 right and 3 down.
        fillPixelRounded(graphics, left + 2, top + 3, right + 2, bottom + 3, 0x44000000);
        fillPixelRounded(graphics, left, top, right, bottom, fill);
        graphics.m_280509_(left + 5, top + 2, right - 5, top + 4, 0x44FFFFFF);

        // The icon and the label both use this colour, so they match the fill.
        int text = PhoneThemePalette.readableTextOn(fill);
        int icon = left + 13;
        int iconY = top + 8;
        // Four small squares step down and then up to the right, forming a check mark.
        graphics.m_280509_(icon, iconY + 5, icon + 4, iconY + 9, text);
        graphics.m_280509_(icon + 3, iconY + 8, icon + 7, iconY + 12, text);
        graphics.m_280509_(icon + 6, iconY + 6, icon + 10, iconY + 10, text);
        graphics.m_280509_(icon + 9, iconY + 3, icon + 13, iconY + 8, text);

        Minecraft mc = Minecraft.m_91087_();
        PhoneTextRenderer.drawCenteredString(
                graphics, mc.f_91062_, m_6035_(), left + f_93618_ / 2 + 7, top + 9, text
        );
    }

    /**
     * Two rectangles, one inset 3 pixels horizontally and one inset 3 vertically, leave each 3×3
     * corner unfilled.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }

    /**
     * Adds the amount to each channel, caps it at 255 and keeps the original alpha. For example,
     * 0xFF30A0F0 plus 22 gives 0xFF46B6FF, because the blue channel 240 + 22 is capped at 255.
     */
    private static int brighten(int color, int amount) {
        int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int b = Math.min(255, (color & 0xFF) + amount);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
