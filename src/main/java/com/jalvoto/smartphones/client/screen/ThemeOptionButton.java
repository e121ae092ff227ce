/*
 * Renders a selectable card for one visual theme. The card has a surface background with a 4-pixel
 * accent bar on the left, a small drawn phone preview, the theme title and description clipped to
 * width, and a check mark when it is the chosen theme. The selected supplier is polled on each
 * draw, so the highlight follows the screen's current choice without rebuilding the button.
 * Pressing the card runs the supplied action. Preview colours come from PhoneThemePalette keyed by
 * this card's theme, while the surface, divider and text colours follow the player's current
 * settings.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class ThemeOptionButton extends PhoneAbstractButton {
    private final String theme;
    private final Component description;
    /**
     * Compared with theme by equals on every draw, so it must never return null.
     */
    private final Supplier<String> selected;
    private final Runnable action;

    ThemeOptionButton(int x, int y, int width, int height, String theme, Component title, Component description,
                      Supplier<String> selected, Runnable action) {
        super(x, y, width, height, title);
        this.theme = theme;
        this.description = description;
        this.selected = selected;
        this.action = action;
        // The tooltip holds the full title and description joined by a newline, because the card
        // itself clips both.
        this.m_257544_(Tooltip.m_257550_(Component.m_237119_().m_7220_(title).m_130946_("\n").m_7220_(description)));
    }

    @Override public void m_5691_() { this.action.run(); }

    @Override protected void m_168797_(NarrationElementOutput output) { this.m_168802_(output); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        boolean active = this.selected.get().equals(this.theme);
        PhoneSettings settings = ClientPhoneState.get().settings();
        int base = PhoneThemePalette.surface(settings, this.m_198029_());
        int accent = PhoneThemePalette.defaultAccent(this.theme);

        g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, base);
        g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 4, this.m_252907_() + this.f_93619_, accent);
        // The bottom divider starts at x+34, past the preview icon, so it underlines only the text
        // column.
        g.m_280509_(this.m_252754_() + 34, this.m_252907_() + this.f_93619_ - 1,
                this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, PhoneThemePalette.divider(settings));
        if (active) {
            g.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, accent);
        }

        // Two overlapping dark rectangles form a 26 by 34 frame with 2-pixel notched corners; the
        // body is drawn inside it, inset by 4.
        int iconX = this.m_252754_() + 7;
        int iconY = this.m_252907_() + 11;
        g.m_280509_(iconX + 2, iconY, iconX + 24, iconY + 34, 0xFF090B10);
        g.m_280509_(iconX, iconY + 2, iconX + 26, iconY + 32, 0xFF090B10);
        // The default branch covers classic as well as any id not listed here.
        int phoneBody = switch (this.theme) {
            case "redstone" -> 0xFF251D1A;
            case "ender" -> 0xFF191723;
            case "allcmenes" -> 0xFF111211;
            case "sky" -> 0xFFEAF6FC;
            case "blush" -> 0xFFFFF0F6;
            default -> 0xFFF3F0E8;
        };
        g.m_280509_(iconX + 4, iconY + 4, iconX + 22, iconY + 29, phoneBody);
        // For allcmenes, the right half of the body is overdrawn in a light colour, so the preview
        // shows two tones.
        if (this.theme.equals("allcmenes")) {
            g.m_280509_(iconX + 13, iconY + 4, iconX + 22, iconY + 29, 0xFFFFEFF5);
        }
        // The top bar is split between the accent and the secondary accent, and the three short
        // bars below use the same colours with grey.
        g.m_280509_(iconX + 4, iconY + 4, iconX + 13, iconY + 10, accent);
        g.m_280509_(iconX + 13, iconY + 4, iconX + 22, iconY + 10, PhoneThemePalette.secondaryAccent(this.theme));
        g.m_280509_(iconX + 7, iconY + 14, iconX + 18, iconY + 16, 0xFF9AA39E);
        g.m_280509_(iconX + 7, iconY + 20, iconX + 16, iconY + 22, accent);
        g.m_280509_(iconX + 14, iconY + 26, iconX + 20, iconY + 28, PhoneThemePalette.secondaryAccent(this.theme));

        int text = settings.themeMode().equals("dark") ? 0xFFF1F3F2 : 0xFF24352D;
        int secondary = settings.themeMode().equals("dark") ? 0xFFAAB2AE : 0xFF536158;
        // The title is clipped to width minus 43 and the description to width minus 45, and both
        // start at x+39, right of the preview.
        String title = mc.f_91062_.m_92834_(this.m_6035_().getString(), PhoneTextRenderer.availableWidth(this.f_93618_ - 43));
        PhoneTextRenderer.drawString(g, mc.f_91062_, title, this.m_252754_() + 39, this.m_252907_() + 10, text, false);
        String compactDescription = mc.f_91062_.m_92834_(this.description.getString(), PhoneTextRenderer.availableWidth(this.f_93618_ - 45));
        PhoneTextRenderer.drawString(g, mc.f_91062_, compactDescription, this.m_252754_() + 39, this.m_252907_() + 31, secondary, false);

        // A 9 by 9 accent square in the bottom-right corner with two small white rectangles
        // forming a tick.
        if (active) {
            g.m_280509_(this.m_252754_() + this.f_93618_ - 14, this.m_252907_() + this.f_93619_ - 14,
                    this.m_252754_() + this.f_93618_ - 5, this.m_252907_() + this.f_93619_ - 5, accent);
            g.m_280509_(this.m_252754_() + this.f_93618_ - 12, this.m_252907_() + this.f_93619_ - 10,
                    this.m_252754_() + this.f_93618_ - 10, this.m_252907_() + this.f_93619_ - 8, 0xFFFFFFFF);
            g.m_280509_(this.m_252754_() + this.f_93618_ - 10, this.m_252907_() + this.f_93619_ - 12,
                    this.m_252754_() + this.f_93618_ - 7, this.m_252907_() + this.f_93619_ - 10, 0xFFFFFFFF);
        }
    }
}
