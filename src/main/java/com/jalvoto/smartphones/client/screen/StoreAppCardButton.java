/*
 * Draws one 44-pixel-high card for an app in a store list and runs the supplied action when
 * pressed. The card shows the app icon inside an accent-coloured outline, the title clipped to
 * fit, a state line and a chevron. The state line reads system app for essential apps, otherwise
 * installed or available from the flag given at construction. Colours switch on the dark theme
 * mode and on m_198029_.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class StoreAppCardButton extends PhoneAbstractButton {
    private final SmartphoneApp app;
    private final boolean installed;
    private final Runnable action;

    StoreAppCardButton(int x, int y, int width, SmartphoneApp app, boolean installed, Runnable action) {
        super(x, y, width, 44, app.title());
        this.app = app;
        this.installed = installed;
        this.action = action;
    }

    @Override public void m_5691_() { this.action.run(); }

    @Override protected void m_168797_(NarrationElementOutput output) { this.m_168802_(output); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        // Four background colours in all, one for each combination of m_198029_ and dark mode.
        int background = this.m_198029_() ?
                (dark ? 0xFF35403B : 0xFFE8EFE9) :
                (dark ? 0xFF29312E : 0xFFF8F6F0);
        fillPixelRounded(g, this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, background);
        // A translucent strip behind the icon column, inset 3 pixels from the card edges and
        // ending at x+42.
        g.m_280509_(this.m_252754_() + 3, this.m_252907_() + 3, this.m_252754_() + 42, this.m_252907_() + this.f_93619_ - 3, 0x33111111);

        g.m_280637_(this.m_252754_() + 8, this.m_252907_() + 8, 28, 28, this.app.accentColor());
        g.m_280411_(this.app.icon(), this.m_252754_() + 14, this.m_252907_() + 14, 16, 16, 0, 0, 32, 32, 32, 32);
        // The title starts at x+48 after the icon column and is cut to width minus 62, which also
        // leaves room for the chevron on the right.
        String title = mc.f_91062_.m_92834_(this.app.title().getString(), PhoneTextRenderer.availableWidth(this.f_93618_ - 62));
        PhoneTextRenderer.drawString(g, mc.f_91062_, title, this.m_252754_() + 48, this.m_252907_() + 7,
                dark ? 0xFFF0F3F1 : 0xFF24352D, false);

        Component state;
        if (this.app.essential()) {
            state = Component.m_237115_("screen.jalvoto_smartphones.store.system_app");
        } else {
            state = Component.m_237115_(this.installed
                    ? "screen.jalvoto_smartphones.store.installed"
                    : "screen.jalvoto_smartphones.store.available");
        }
        // The colour follows the installed flag, not the essential flag. So an essential app
        // passed as not installed shows the system text in the second colour.
        PhoneTextRenderer.drawString(g, mc.f_91062_, state, this.m_252754_() + 48, this.m_252907_() + 24,
                this.installed ? 0xFF65C879 : 0xFFC87957, false);
        PhoneTextRenderer.drawCenteredString(g, mc.f_91062_, "›", this.m_252754_() + this.f_93618_ - 11, this.m_252907_() + 16,
                dark ? 0xFFCED6D2 : 0xFF536158);

        // The accent outline is drawn last, so it lies over the background and icon area while
        // m_198029_ is true.
        if (this.m_198029_()) g.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, this.app.accentColor());
    }

    /**
     * Three overlapping rectangles give stepped corners. The first is inset 3 pixels horizontally
     * and covers the full height. The second is inset 1 horizontally and 2 vertically. The third
     * spans the full width but is inset 3 vertically.
     */
    private static void fillPixelRounded(GuiGraphics g, int left, int top, int right, int bottom, int color) {
        g.m_280509_(left + 3, top, right - 3, bottom, color);
        g.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        g.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
