/*
 * Draws one 38-pixel row of the ringtone list: a themed background, a note icon, the label and a
 * trailing mark, tinted green when the selected supplier reports true. The supplier is asked on
 * every render, so the highlight follows the owner's current choice without rebuilding the row. A
 * click only runs the action given by the owner.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class RingtoneOptionButton extends PhoneAbstractButton {
    private final BooleanSupplier selected;
    private final Runnable action;

    RingtoneOptionButton(int x, int y, int width, Component label,
            BooleanSupplier selected, Runnable action) {
        super(x, y, width, 38, label);
        this.selected = selected;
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
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY,
            float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean dark = ClientPhoneState.get().settings().themeMode().equals(
                "dark");
        // The dark theme is chosen only when themeMode equals dark exactly. m_198029_ picks
        // between the two shades of each theme.
        int background = m_198029_()
                ? (dark ? 0xFF35403B : 0xFFE8EFE9)
                : (dark ? 0xFF29312E : 0xFFF8F6F0);
        int divider = dark ? 0xFF45504B : 0xFFD5DCD6;
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                m_252907_() + f_93619_, background);
        // The divider starts 38 pixels in, so it runs under the text but not under the icon
        // column.
        graphics.m_280509_(m_252754_() + 38, m_252907_() + f_93619_ - 1,
                m_252754_() + f_93618_, m_252907_() + f_93619_, divider);
        int tint = selected.getAsBoolean()
                ? (dark ? 0xFF65B96E : 0xFF18743C)
                : (dark ? 0xFF8D9892 : 0xFF536158);
        // Music note icon
        int iconX = m_252754_() + 19;
        int iconY = m_252907_() + 19;
        // The note is built from four rectangles around a centre 19 pixels in: a 3-pixel bar on
        // the left, two 6-pixel bars joining it to a 16-pixel stem on the right.
        graphics.m_280509_(iconX - 7, iconY - 5, iconX - 4, iconY + 5, tint);
        graphics.m_280509_(iconX - 4, iconY - 5, iconX + 2, iconY - 2, tint);
        graphics.m_280509_(iconX - 4, iconY + 2, iconX + 2, iconY + 5, tint);
        graphics.m_280509_(iconX + 2, iconY - 8, iconX + 5, iconY + 8, tint);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, m_6035_(),
                m_252754_() + 42, m_252907_() + 14,
                dark ? 0xFFF0F3F1 : 0xFF24352D, false);
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_,
                selected.getAsBoolean()
                        ? Component.m_237113_("✓")
                        : Component.m_237113_("▶"),
                m_252754_() + f_93618_ - 18, m_252907_() + 14, tint);
    }
}
