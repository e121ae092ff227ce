/*
 * Draws a 38-pixel selectable option with a colored icon, a title and a one-line clipped
 * description, and runs a given Runnable when clicked. Selection is read from the BooleanSupplier
 * on every frame, so the highlight follows the caller's state without recreating the button.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class NotificationModeButton extends PhoneAbstractButton {
    private final Component description;
    private final int color;
    /**
     * Polled during drawing; the button stores no selection state of its own.
     */
    private final BooleanSupplier selected;
    private final Runnable action;

    NotificationModeButton(int x, int y, int width, Component title, Component description, int color,
                           BooleanSupplier selected, Runnable action) {
        super(x, y, width, 38, title);
        this.description = description;
        this.color = color;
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
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int background = m_198029_()
                ? dark ? 0xFF35403B : 0xFFE8EFE9
                : dark ? 0xFF29312E : 0xFFF8F6F0;
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // Selected options get a 4-pixel stripe and an outline, both in the option's color.
        if (selected.getAsBoolean()) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + 4, m_252907_() + f_93619_, color);
            graphics.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, color);
        }
        int iconX = m_252754_() + 18;
        int iconY = m_252907_() + 19;
        // Three overlapping rectangles around the point 18 pixels in and 19 down draw the icon in
        // the option's color.
        graphics.m_280509_(iconX - 5, iconY - 7, iconX + 5, iconY + 5, color);
        graphics.m_280509_(iconX - 7, iconY - 4, iconX + 7, iconY + 4, color);
        graphics.m_280509_(iconX - 2, iconY + 6, iconX + 2, iconY + 8, color);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, m_6035_(), m_252754_() + 38, m_252907_() + 7,
                dark ? 0xFFF0F3F1 : 0xFF24352D, false);
        // The description is clipped to the width left after the 38-pixel icon column and a
        // 10-pixel right margin.
        String shortDescription = minecraft.f_91062_.m_92834_(description.getString(), PhoneTextRenderer.availableWidth(f_93618_ - 48));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, shortDescription, m_252754_() + 38, m_252907_() + 23,
                dark ? 0xFFAAB2AE : 0xFF536158, false);
    }

}
