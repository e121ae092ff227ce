/*
 * A wide list-style button with a left accent strip, a document icon, a clipped title and
 * secondary line, and a trailing chevron. Pressing it runs the supplied Runnable, and narration
 * uses the default message output. Every colour is read from ClientPhoneState settings on each
 * draw, so theme, high-contrast and hover changes show up immediately.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class AboutPhoneActionButton extends PhoneAbstractButton {
    private final Component secondary;
    private final Runnable action;

    AboutPhoneActionButton(int x, int y, int width, int height, Component message, Component secondary, Runnable action) {
        super(x, y, width, height, message);
        this.secondary = secondary;
        this.action = action;
    }

    @Override
    public void m_5691_() {
        // The button does nothing itself; the caller decides the outcome, such as opening another
        // screen.
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        PhoneSettings settings = ClientPhoneState.get().settings();
        boolean dark = settings.themeMode().equals("dark");
        // In dark mode the accent comes from the palette's button highlight instead of the raw
        // accent colour, matching AboutPhoneScreen.visualAccent.
        int accent = dark ? PhoneThemePalette.buttonHighlight(settings, false) : settings.accentColor();
        int background = PhoneThemePalette.surface(settings, m_198029_());
        // High contrast picks near-pure white or near-black; otherwise softer tones are used for
        // the dark and light themes.
        int textColor = settings.highContrast() ? (dark ? 0xFFFFFFFF : 0xFF050706) : (dark ? 0xFFF0F3F1 : 0xFF24352D);
        fillPixelRounded(g, m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // The 3-pixel accent strip stops 4 pixels short of the top and bottom so it does not cut
        // into the stepped corners.
        g.m_280509_(m_252754_(), m_252907_() + 4, m_252754_() + 3, m_252907_() + f_93619_ - 4, accent);
        if (m_198029_()) g.m_280637_(m_252754_() + 1, m_252907_() + 1, f_93618_ - 2, f_93619_ - 2, PhoneThemePalette.divider(settings));

        renderDocumentIcon(g, m_252754_() + 11, m_252907_() + 7, accent);
        // 58 is the 34-pixel text start plus 24 pixels kept clear for the chevron centred 10
        // pixels from the right edge, so neither line can run under it.
        int textWidth = f_93618_ - 58;
        String label = PhoneTextRenderer.clip(minecraft.f_91062_, m_6035_().getString(), textWidth);
        PhoneTextRenderer.drawString(g, minecraft.f_91062_, label, m_252754_() + 34, m_252907_() + 4, textColor, false);
        String secondaryText = PhoneTextRenderer.clip(minecraft.f_91062_, secondary.getString(), textWidth);
        PhoneTextRenderer.drawString(g, minecraft.f_91062_, secondaryText, m_252754_() + 34, m_252907_() + 15, dark ? 0xFFAAB2AE : 0xFF536158, false);

        PhoneTextRenderer.drawCenteredString(g, minecraft.f_91062_, "›", m_252754_() + f_93618_ - 10, m_252907_() + 10, textColor);
    }

    private static void renderDocumentIcon(GuiGraphics g, int x, int y, int color) {
        g.m_280509_(x, y, x + 13, y + 15, color);
        // A translucent black square over the icon's top-right corner darkens it into a folded
        // edge.
        g.m_280509_(x + 9, y, x + 13, y + 4, 0x55000000);
        // The two text bars use readableTextOn for the accent, so they stay visible on light and
        // dark accents alike.
        int ink = PhoneThemePalette.readableTextOn(color);
        g.m_280509_(x + 3, y + 6, x + 10, y + 8, ink);
        g.m_280509_(x + 3, y + 10, x + 9, y + 12, ink);
    }

    /**
     * Three overlapping rectangles fake corners rounded in steps. For a 100×28 box at (0,0) they
     * cover x 3..97 over full height, x 1..99 over y 2..26, and x 0..100 over y 3..25, so each
     * corner loses a small stair of pixels.
     */
    private static void fillPixelRounded(GuiGraphics g, int left, int top, int right, int bottom, int color) {
        g.m_280509_(left + 3, top, right - 3, bottom, color);
        g.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        g.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
