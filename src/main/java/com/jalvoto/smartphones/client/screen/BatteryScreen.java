/*
 * A read-only battery status page built from values in ClientPhoneState. It draws a large gauge
 * with the percentage, a state line, a charge or remaining-time estimate, the share of the cycle
 * used, and three usage rows whose rates come from BatteryTimeText. Its back button returns to the
 * screen passed in at construction, and it turns off the notification center. One accent colour,
 * chosen from the saver flag and the charge level, tints the top strip, the gauge fill and the
 * state line.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.item.PhoneBattery;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BatteryScreen extends PhoneScreen {
    /**
     * The screen to return to; the back button switches to this exact instance.
     */
    private final Screen previous;

    BatteryScreen(Screen previous) {
        super(Component.m_237115_("screen.jalvoto_smartphones.battery.title"));
        this.previous = previous;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(this.previous))
                .bounds(this.phoneX + 10, appBarButtonY(), 24, 20).build());
    }

    @Override
    protected boolean notificationCenterEnabled() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);

        int percent = ClientPhoneState.batteryPercent();
        boolean saver = ClientPhoneState.batterySaver();
        // Saver mode takes priority over the level. Otherwise 25 or less uses the error colour, 26
        // to 50 the warning colour and higher the success colour; for example, 40% without saver
        // is drawn in the warning colour.
        int accent = saver ? 0xFFE19037 : percent <= 25 ? errorTextColor()
                : percent <= 50 ? warningTextColor() : successTextColor();
        int left = this.phoneX + 18;
        int right = this.phoneX + this.phoneWidth - 18;
        int top = this.phoneY + 62;
        int surface = PhoneThemePalette.surface(ClientPhoneState.get().settings(), false);
        // Two rectangles of the same colour overlap into one card whose four corners are notched
        // by 3 pixels; drawUsageRow builds its rows the same way.
        graphics.m_280509_(left + 3, top, right - 3, top + 132, surface);
        graphics.m_280509_(left, top + 3, right, top + 129, surface);
        graphics.m_280509_(left + 7, top, right - 7, top + 3, accent);

        // The gauge is 56 pixels narrower than the card, leaving room on the right for the 7-pixel
        // terminal that renderLargeBattery draws past its width.
        renderLargeBattery(graphics, left + 25, top + 21, right - left - 56, 42, percent, accent);
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237113_(percent + "%"),
                this.phoneX + this.phoneWidth / 2, top + 36, 0xFFFFFFFF);

        // The state is chosen in priority order: charging, then saver at or below
        // AUTO_SAVER_PERCENT (labelled automatic), then any other saver state (manual), and
        // otherwise discharging.
        Component state = ClientPhoneState.charging()
                ? Component.m_237115_("screen.jalvoto_smartphones.battery.charging")
                : saver && percent <= PhoneBattery.AUTO_SAVER_PERCENT
                ? Component.m_237115_("screen.jalvoto_smartphones.battery.saver_auto")
                : saver ? Component.m_237115_("screen.jalvoto_smartphones.battery.saver_manual")
                : Component.m_237115_("screen.jalvoto_smartphones.battery.discharging");
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, state,
                this.phoneX + this.phoneWidth / 2, top + 75, accent);
        // The charging flag chooses both the translation key and which estimate in seconds fills
        // it, so the text always matches the figure.
        Component estimate = Component.m_237110_(ClientPhoneState.charging()
                        ? "screen.jalvoto_smartphones.battery.estimate_charging"
                        : "screen.jalvoto_smartphones.battery.estimate_remaining",
                BatteryTimeText.duration(ClientPhoneState.charging()
                        ? ClientPhoneState.estimatedChargeSeconds()
                        : ClientPhoneState.estimatedRemainingSeconds()));
        PhoneTextRenderer.drawCenteredClippedString(graphics, this.f_96547_, estimate,
                this.phoneX + this.phoneWidth / 2, top + 96, right - left - 20, secondaryTextColor());
        PhoneTextRenderer.drawCenteredClippedString(graphics, this.f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.battery.cycle_used", Math.max(0, 100 - percent)),
                this.phoneX + this.phoneWidth / 2, top + 113, right - left - 20, secondaryTextColor());

        int hintTop = top + 146;
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.battery.usage_title"),
                this.phoneX + this.phoneWidth / 2, hintTop, contentTextColor());
        drawUsageRow(graphics, hintTop + 19,
                Component.m_237115_("screen.jalvoto_smartphones.battery.usage_standby"),
                BatteryTimeText.rate(ClientPhoneState.standbyDrainSeconds()), successTextColor());
        drawUsageRow(graphics, hintTop + 47,
                Component.m_237115_("screen.jalvoto_smartphones.battery.usage_screen"),
                BatteryTimeText.rate(ClientPhoneState.effectiveScreenDrainSeconds()),
                saver ? 0xFFE19037 : warningTextColor());
        // The call row shows a drain rate only during a connected call; otherwise it shows the
        // inactive label in the secondary colour.
        drawUsageRow(graphics, hintTop + 75,
                Component.m_237115_("screen.jalvoto_smartphones.battery.usage_call"),
                ClientPhoneState.connectedCall()
                        ? BatteryTimeText.rate(ClientPhoneState.callDrainSeconds())
                        : Component.m_237115_("screen.jalvoto_smartphones.battery.inactive"),
                ClientPhoneState.connectedCall() ? errorTextColor() : secondaryTextColor());
        PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.battery.auto_saver_hint"),
                this.phoneX + this.phoneWidth / 2, hintTop + 108, this.phoneWidth - 50,
                2, secondaryTextColor());
    }

    private void drawUsageRow(GuiGraphics graphics, int y, Component label, Component value,
                              int indicatorColor) {
        // The row reuses the card's horizontal bounds so its edges line up with the card above.
        int left = this.phoneX + 18;
        int right = this.phoneX + this.phoneWidth - 18;
        int surface = PhoneThemePalette.surface(ClientPhoneState.get().settings(), false);
        graphics.m_280509_(left + 2, y, right - 2, y + 23, surface);
        graphics.m_280509_(left, y + 2, right, y + 21, surface);
        graphics.m_280509_(left + 8, y + 8, left + 13, y + 13, indicatorColor);
        PhoneTextRenderer.drawString(graphics, this.f_96547_, label, left + 19, y + 7,
                contentTextColor(), false);
        // The value is centred 43 pixels in from the right edge and clipped to 80 pixels, so long
        // rate text cannot run into the label.
        PhoneTextRenderer.drawCenteredClippedString(graphics, this.f_96547_, value,
                right - 43, y + 7, 80, secondaryTextColor());
    }

    private void renderLargeBattery(GuiGraphics graphics, int x, int y, int width, int height,
                                    int percent, int fillColor) {
        int frame = isDarkTheme() ? 0xFFE7ECE9 : 0xFF27342E;
        int cavity = isDarkTheme() ? 0xFF0E1512 : 0xFFD6DDD9;
        // The frame is three stacked rectangles with notched corners, plus a terminal on the right
        // that is inset 13 pixels top and bottom.
        graphics.m_280509_(x + 4, y, x + width - 4, y + 3, frame);
        graphics.m_280509_(x, y + 4, x + width, y + height - 4, frame);
        graphics.m_280509_(x + 4, y + height - 3, x + width - 4, y + height, frame);
        graphics.m_280509_(x + width, y + 13, x + width + 7, y + height - 13, frame);
        graphics.m_280509_(x + 5, y + 5, x + width - 5, y + height - 5, cavity);
        int innerWidth = width - 12;
        // The fill starts 6 pixels inside the frame over width minus 12 pixels. Zero or less draws
        // nothing, and any positive level shows at least 2 pixels: with a 100-pixel interior, 1%
        // rounds to 1 and is raised to 2, while 50% gives 50.
        int fillWidth = percent <= 0 ? 0 : Math.max(2,
                Math.round(innerWidth * percent / 100.0f));
        if (fillWidth > 0) {
            graphics.m_280509_(x + 6, y + 6, x + 6 + fillWidth, y + height - 6, fillColor);
            // The highlight strip is brightened by 28 per channel and ends 1 pixel short of the
            // fill on each side, so a 2-pixel fill leaves it zero width.
            graphics.m_280509_(x + 7, y + 7, x + 5 + fillWidth, y + 10, brighten(fillColor, 28));
        }
        for (int cell = 1; cell < 4; cell++) {
            // The interior is split into quarters by integer division: with a 100-pixel interior
            // the dividers sit at offsets 25, 50 and 75.
            int divider = x + 6 + innerWidth * cell / 4;
            graphics.m_280509_(divider, y + 7, divider + 1, y + height - 7, 0x55303834);
        }
    }

    private static int brighten(int color, int amount) {
        // Each colour channel gets the amount added and is capped at 255, for example 240 + 28
        // becomes 255, while the alpha byte is kept as it is.
        int red = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int green = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int blue = Math.min(255, (color & 0xFF) + amount);
        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }
}
