/*
 * Draws a 48 pixel tall settings row with an icon, a title, a trimmed description and a chevron,
 * and runs the given action when pressed. The icon is either a texture or a shape drawn in
 * iconColor, depending on which constructor built the button. Colours are read from
 * ClientPhoneState settings on every render, so theme and high contrast changes take effect
 * without rebuilding the row.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class MessageSettingsOptionButton extends PhoneAbstractButton {
    private final Component description;
    private final int iconColor;
    /**
     * When true and no texture is set, a head-and-shoulders shape is drawn; otherwise the icon is
     * a small rounded square.
     */
    private final boolean profileIcon;
    private final ResourceLocation iconTexture;
    private final Runnable action;

    MessageSettingsOptionButton(int x, int y, int width, Component title, Component description, int iconColor, boolean profileIcon, Runnable action) {
        super(x, y, width, 48, title);
        this.description = description;
        this.iconColor = iconColor;
        this.profileIcon = profileIcon;
        this.iconTexture = null;
        this.action = action;
    }

    MessageSettingsOptionButton(int x, int y, int width, Component title, Component description,
                                ResourceLocation iconTexture, Runnable action) {
        super(x, y, width, 48, title);
        this.description = description;
        // Texture rows use white as iconColor and never the profile shape; the texture takes
        // priority in rendering.
        this.iconColor = 0xFFFFFFFF;
        this.profileIcon = false;
        this.iconTexture = iconTexture;
        this.action = action;
    }

    @Override
    public void m_5691_() {
        // Press handling is left entirely to the supplied action.
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        PhoneSettings settings = ClientPhoneState.get().settings();
        boolean dark = settings.themeMode().equals("dark");
        boolean contrast = settings.highContrast();
        // The background comes from PhoneThemePalette using m_198029_(); the bottom divider starts
        // at x + 46 so it lines up with the text column.
        int background = PhoneThemePalette.surface(settings, m_198029_());
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        graphics.m_280509_(m_252754_() + 46, m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_,
                contrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : PhoneThemePalette.divider(settings));
        // High contrast adds a full outline, white on the dark theme and near black on the light
        // one.
        if (contrast) {
            graphics.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, dark ? 0xFFFFFFFF : 0xFF050706);
        }

        // Icon: the texture when one is given, otherwise a drawn profile or generic mark.
        int centerX = m_252754_() + 22;
        int centerY = m_252907_() + 24;
        if (iconTexture != null) {
            // Scales a 32 by 32 texture down to 24 by 24, centred on the icon point.
            graphics.m_280411_(iconTexture, centerX - 12, centerY - 12, 24, 24, 0, 0, 32, 32, 32, 32);
        } else if (profileIcon) {
            graphics.m_280509_(centerX - 5, centerY - 10, centerX + 5, centerY, iconColor);
            graphics.m_280509_(centerX - 8, centerY + 2, centerX + 8, centerY + 9, iconColor);
            graphics.m_280509_(centerX - 10, centerY + 5, centerX + 10, centerY + 9, iconColor);
        } else {
            graphics.m_280509_(centerX - 5, centerY - 7, centerX + 5, centerY + 7, iconColor);
            graphics.m_280509_(centerX - 7, centerY - 5, centerX + 7, centerY + 5, iconColor);
        }

        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, m_6035_(), m_252754_() + 46, m_252907_() + 9,
                contrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : (dark ? 0xFFF0F3F1 : 0xFF24352D), false);
        // Trims the description to f_93618_ - 76, leaving room on the right for the chevron; the
        // title is not trimmed.
        String shortDescription = minecraft.f_91062_.m_92834_(description.getString(),
                PhoneTextRenderer.availableWidth(f_93618_ - 76));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, shortDescription, m_252754_() + 46, m_252907_() + 27,
                contrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : (dark ? 0xFFAAB2AE : 0xFF536158), false);
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, Component.m_237113_("›"), m_252754_() + f_93618_ - 14, m_252907_() + 19,
                dark ? 0xFFE8ECE9 : 0xFF395B4A);
    }
}
