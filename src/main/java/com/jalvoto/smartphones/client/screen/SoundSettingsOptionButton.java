/*
 * Draws one 42-pixel row of the sound settings menu: a colored tile with a white glyph chosen by
 * Icon, a title, a detail line and a trailing arrow. Theme and accent colors are read from
 * ClientPhoneState on each render, so a settings change shows on the next frame. A click only runs
 * the action given by the owner.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class SoundSettingsOptionButton extends PhoneAbstractButton {
    /**
     * Each constant picks both the tile color and the glyph that renderIcon draws.
     */
    enum Icon {
        NOTIFICATIONS,
        CALL,
        MESSAGE
    }

    private final Component detail;
    private final Icon icon;
    private final Runnable action;

    SoundSettingsOptionButton(int x, int y, int width, Component label,
            Component detail, Icon icon, Runnable action) {
        super(x, y, width, 42, label);
        this.detail = detail;
        this.icon = icon;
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
        PhoneSettings settings = ClientPhoneState.get().settings();
        boolean dark = settings.themeMode().equals("dark");
        int background = m_198029_()
                ? (dark ? 0xFF303A36 : 0xFFE8EEE9)
                : (dark ? 0xFF252D2A : 0xFFF7F5EF);
        int divider = dark ? 0xFF414B46 : 0xFFD6DDD7;

        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                m_252907_() + f_93619_, background);
        graphics.m_280509_(m_252754_() + 43, m_252907_() + f_93619_ - 1,
                m_252754_() + f_93618_, m_252907_() + f_93619_, divider);
        // A 3-pixel accent bar on the left edge appears under the same m_198029_ condition that
        // picks the background shade.
        if (m_198029_()) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3,
                    m_252907_() + f_93619_, settings.accentColor());
        }

        int iconColor = switch (icon) {
            case NOTIFICATIONS -> 0xFFD8944D;
            case CALL -> 0xFF48A868;
            case MESSAGE -> 0xFF7B5794;
        };
        // The tile spans 30 by 28 pixels at offset 7. The glyph starts 5 and 4 pixels inside it
        // and is drawn in white.
        fillPixelRounded(graphics, m_252754_() + 7, m_252907_() + 7,
                m_252754_() + 37, m_252907_() + 35, iconColor);
        renderIcon(graphics, m_252754_() + 12, m_252907_() + 11, iconColor,
                0xFFFFFFFF);

        int titleColor = dark ? 0xFFF2F5F3 : 0xFF24352D;
        int detailColor = dark ? 0xFFADB7B1 : 0xFF536158;
        // Title and detail are trimmed to the width less 72: 46 pixels on the left for the icon
        // column and the rest kept clear of the arrow, so long text is cut rather than wrapped.
        String title = minecraft.f_91062_.m_92834_(
                m_6035_().getString(), PhoneTextRenderer.availableWidth(
                        f_93618_ - 72));
        String subtitle = minecraft.f_91062_.m_92834_(
                detail.getString(), PhoneTextRenderer.availableWidth(
                        f_93618_ - 72));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, title,
                m_252754_() + 46, m_252907_() + 7, titleColor, false);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, subtitle,
                m_252754_() + 46, m_252907_() + 24, detailColor, false);
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_,
                Component.m_237113_("›"), m_252754_() + f_93618_ - 13,
                m_252907_() + 15, dark ? 0xFFE1E6E3 : 0xFF58675F);
    }

    private void renderIcon(GuiGraphics graphics, int x, int y, int tileColor,
            int color) {
        switch (icon) {
            case NOTIFICATIONS -> {
                // Three bars widen toward the bottom, with a 4-pixel block hanging below the
                // widest.
                graphics.m_280509_(x + 5, y + 4, x + 15, y + 15, color);
                graphics.m_280509_(x + 3, y + 9, x + 17, y + 16, color);
                graphics.m_280509_(x + 1, y + 14, x + 19, y + 18, color);
                graphics.m_280509_(x + 8, y + 18, x + 12, y + 21, color);
            }
            case CALL -> {
                // Four overlapping blocks step down and to the right, and the last one sits
                // slightly raised.
                graphics.m_280509_(x + 1, y + 3, x + 6, y + 9, color);
                graphics.m_280509_(x + 4, y + 7, x + 9, y + 14, color);
                graphics.m_280509_(x + 8, y + 12, x + 15, y + 18, color);
                graphics.m_280509_(x + 13, y + 10, x + 19, y + 16, color);
            }
            case MESSAGE -> {
                graphics.m_280509_(x + 1, y + 4, x + 19, y + 16, color);
                graphics.m_280509_(x + 4, y + 15, x + 9, y + 20, color);
                // The two bars in tileColor cut lines out of the white bubble, so they must be
                // drawn after it.
                graphics.m_280509_(x + 4, y + 8, x + 16, y + 10, tileColor);
                graphics.m_280509_(x + 4, y + 12, x + 12, y + 14, tileColor);
            }
        }
    }

    // Fills a rectangle with its corners cut off
    private static void fillPixelRounded(GuiGraphics graphics, int left,
            int top, int right, int bottom, int color) {
        // One rectangle inset 3 pixels at left and right, plus one inset 3 at top and bottom,
        // leave each 3-by-3 corner empty. For the tile 7..37 by 7..35 these are 10..34 by 7..35
        // and 7..37 by 10..32.
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
