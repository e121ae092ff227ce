/*
 * Draws a phone page with a large card for the current weather label, icon, clock and day number,
 * and a smaller card with a marker and two translated lines. Each frame the render method reads
 * dayTime and the storm and rain flags from f_96541_.f_91073_. It lays everything out relative to
 * phoneX, phoneY and phoneWidth, and the icon and the stepped card shapes come from two private
 * helpers.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class WeatherScreen extends PhoneScreen {
    public WeatherScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.weather.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addBackButton();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The parent render and the header come first, so they still appear when f_96541_.f_91073_
        // is null and the early return skips every card.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        renderHeader(g);
        if (f_96541_.f_91073_ == null) return;
        long dayTime = f_96541_.f_91073_.m_46468_();
        boolean storm = f_96541_.f_91073_.m_46470_();
        boolean rain = f_96541_.f_91073_.m_46471_();
        // Storm is checked before rain, and clear is used only when both are false.
        Component condition = Component.m_237115_("screen.jalvoto_smartphones.home.weather." + (storm ? "storm" : rain ? "rain" : "clear"));

        int cardLeft = phoneX + 18;
        int cardRight = phoneX + phoneWidth - 18;
        int cardTop = phoneY + 61;
        int cardBottom = phoneY + 224;
        // This shape is drawn first and offset 2 right and 3 down, so the card drawn next covers
        // it except along the lower and right edges.
        fillPixelRounded(g, cardLeft + 2, cardTop + 3, cardRight + 2, cardBottom + 3, 0x44000000);
        fillPixelRounded(g, cardLeft, cardTop, cardRight, cardBottom, isDarkTheme() ? 0xE62A3430 : 0xEAF8F5EC);

        PhoneTextRenderer.drawCenteredString(g, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.weather.current"),
            phoneX + phoneWidth / 2, cardTop + 12, secondaryTextColor());
        // The sun shapes are centered on x + 28, so starting 28 left of the phone's center centers
        // the icon.
        renderWeatherIcon(g, phoneX + phoneWidth / 2 - 28, cardTop + 38, rain, storm);
        PhoneTextRenderer.drawCenteredString(g, f_96547_, condition, phoneX + phoneWidth / 2, cardTop + 103,
            contentTextColor());
        PhoneTextRenderer.drawCenteredString(g, f_96547_,
            Component.m_237113_(phoneTime(dayTime, ClientPhoneState.get().settings().twentyFourHourTime())),
            phoneX + phoneWidth / 2, cardTop + 124, contentTextColor());
        PhoneTextRenderer.drawCenteredString(g, f_96547_,
            Component.m_237110_("screen.jalvoto_smartphones.home.day", dayTime / 24000L + 1),
            phoneX + phoneWidth / 2, cardTop + 143, secondaryTextColor());

        int liveTop = phoneY + 244;
        fillPixelRounded(g, phoneX + 30, liveTop, phoneX + phoneWidth - 30, liveTop + 57,
            isDarkTheme() ? 0xAA25302B : 0xCCE8EFE8);
        g.m_280509_(phoneX + 49, liveTop + 13, phoneX + 55, liveTop + 19, 0xFF65B96E);
        g.m_280509_(phoneX + 47, liveTop + 15, phoneX + 57, liveTop + 17, 0xFF65B96E);
        PhoneTextRenderer.drawString(g, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.weather.live"),
            phoneX + 64, liveTop + 12, contentTextColor(), false);
        PhoneTextRenderer.drawCenteredString(g, f_96547_,
            Component.m_237115_("screen.jalvoto_smartphones.weather.live_hint"),
            phoneX + phoneWidth / 2, liveTop + 35, secondaryTextColor());
    }

    /**
     * Only raining picks between sun and cloud. After that, storm picks the cloud color and draws
     * lightning instead of drops, so storm with raining false still draws the sun.
     */
    private void renderWeatherIcon(GuiGraphics g, int x, int y, boolean raining, boolean storm) {
        if (!raining) {
            int sun = 0xFFFFD45C;
            g.m_280509_(x + 18, y + 5, x + 38, y + 25, sun);
            g.m_280509_(x + 13, y + 10, x + 43, y + 20, sun);
            g.m_280509_(x + 23, y, x + 33, y + 30, sun);
            return;
        }
        int cloud = storm ? 0xFF747281 : 0xFFB9C6D2;
        g.m_280509_(x + 8, y + 18, x + 48, y + 33, cloud);
        g.m_280509_(x + 16, y + 10, x + 39, y + 35, cloud);
        g.m_280509_(x + 28, y + 14, x + 45, y + 34, cloud);
        if (storm) {
            int lightning = 0xFFFFD45C;
            g.m_280509_(x + 27, y + 34, x + 34, y + 42, lightning);
            g.m_280509_(x + 23, y + 40, x + 30, y + 48, lightning);
            g.m_280509_(x + 20, y + 46, x + 27, y + 53, lightning);
        } else {
            int drop = 0xFF5D91E8;
            g.m_280509_(x + 13, y + 38, x + 17, y + 49, drop);
            g.m_280509_(x + 27, y + 36, x + 31, y + 47, drop);
            g.m_280509_(x + 41, y + 39, x + 45, y + 50, drop);
        }
    }

    /**
     * The three rectangles are inset 4, 2 and 0 horizontally and 0, 2 and 4 vertically and share
     * one color, so their union steps in two pixels at a time at each corner.
     */
    private static void fillPixelRounded(GuiGraphics g, int l, int t, int r, int b, int c) {
        g.m_280509_(l + 4, t, r - 4, b, c);
        g.m_280509_(l + 2, t + 2, r - 2, b - 2, c);
        g.m_280509_(l, t + 4, r, b - 4, c);
    }
}
