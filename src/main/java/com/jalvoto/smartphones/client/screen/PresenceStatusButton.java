/*
 * Draws one 42-pixel-high presence option row: a theme- and hover-dependent background, a border
 * and left bar in the accent colour when selected, a coloured status dot, the label, a shortened
 * description and a check mark. Whether the row is selected comes from a BooleanSupplier read each
 * frame, so the owning screen controls it. Pressing the row runs the supplied action.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class PresenceStatusButton extends PhoneAbstractButton {
    private final String status;
    private final Component description;
    private final Runnable action;
    private final BooleanSupplier selected;

    PresenceStatusButton(
            int x, int y, int width, String status, Component label, Component description,
            BooleanSupplier selected, Runnable action
    ) {
        super(x, y, width, 42, label);
        this.status = status;
        this.description = description;
        this.selected = selected;
        this.action = action;
    }

    @Override
    public void m_5691_() { action.run(); }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // Only the exact theme value "dark" selects dark colours; any other value falls back to
        // the light palette.
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        boolean isSelected = selected.getAsBoolean();
        int background = dark ? 0xFF29312E : 0xFFF8F6F0;
        if (m_198029_()) background = dark ? 0xFF35403B : 0xFFE8EFE9;
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        graphics.m_280637_(
                m_252754_(), m_252907_(), f_93618_, f_93619_,
                isSelected ? ClientPhoneState.get().settings().accentColor()
                        : dark ? 0xFF48534E : 0xFFD4DAD5
        );
        if (isSelected) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3, m_252907_() + f_93619_, ClientPhoneState.get().settings().accentColor());
        }

        int color = PresenceUi.color(status, dark);
        int dotX = m_252754_() + 16;
        int dotY = m_252907_() + 21;
        // Overlapping an 8×12 and a 12×8 rectangle gives a 12×12 dot with notched corners.
        graphics.m_280509_(dotX - 4, dotY - 6, dotX + 4, dotY + 6, color);
        graphics.m_280509_(dotX - 6, dotY - 4, dotX + 6, dotY + 4, color);
        if (status.equals("invisible")) {
            // For "invisible", the same cross shape is repainted smaller in the current
            // background, including its hover shade, leaving a hollow ring.
            graphics.m_280509_(dotX - 2, dotY - 4, dotX + 2, dotY + 4, background);
            graphics.m_280509_(dotX - 4, dotY - 2, dotX + 4, dotY + 2, background);
        }

        PhoneTextRenderer.drawString(
                graphics, mc.f_91062_, m_6035_(), m_252754_() + 34, m_252907_() + 7,
                dark ? 0xFFF0F3F1 : 0xFF24352D, false
        );
        // The description is cut to the row width minus 48: the 34-pixel text indent plus a right
        // margin that keeps it clear of the check mark.
        String shortDescription = mc.f_91062_.m_92834_(
                description.getString(),
                PhoneTextRenderer.availableWidth(f_93618_ - 48)
        );
        PhoneTextRenderer.drawString(
                graphics, mc.f_91062_, shortDescription, m_252754_() + 34, m_252907_() + 23,
                dark ? 0xFFAAB2AE : 0xFF536158, false
        );
        if (isSelected) {
            PhoneTextRenderer.drawString(
                    graphics, mc.f_91062_, "✓", m_252754_() + f_93618_ - 18,
                    m_252907_() + 16, dark ? 0xFFFFFFFF : 0xFF395B4A, false
            );
        }
    }
}
