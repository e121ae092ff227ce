/*
 * Draws the charging dock's container screen from solid rectangles and text, reading phone
 * presence, power, battery percent, top-off threshold and remaining charge seconds from the
 * ChargingDockMenu in f_97732_. The background method paints the frame, a stepped pad-and-phone
 * picture, a four-segment battery bar and the player inventory slots, all at offsets from f_97735_
 * and f_97736_. The label method then chooses the status, percent, estimate and power lines
 * without those offsets. The render override places the superclass pass between m_280273_ and
 * m_280072_.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.menu.ChargingDockMenu;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ChargingDockScreen extends AbstractContainerScreen<ChargingDockMenu> {
    /**
     * f_97726_ and f_97727_ become the right and bottom extents of the outer frame below (176 by
     * 240), and f_97731_ is the y at which the label method draws f_169604_, just under the
     * inventory panel's top edge at 142.
     */
    public ChargingDockScreen(ChargingDockMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 176;
        f_97727_ = 240;
        f_97731_ = 145;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = f_97735_;
        int top = f_97736_;
        graphics.m_280509_(left, top, left + f_97726_, top + f_97727_, 0xFF0C1113);
        graphics.m_280509_(left + 3, top + 3, left + f_97726_ - 3, top + f_97727_ - 3, 0xFF22332C);
        graphics.m_280509_(left + 8, top + 8, left + f_97726_ - 8, top + 27, 0xFF17231D);
        graphics.m_280509_(left + 11, top + 31, left + f_97726_ - 11, top + 140, 0xFF18241F);
        graphics.m_280509_(left + 13, top + 33, left + f_97726_ - 13, top + 138, 0xFF26352E);
        // Low-resolution side view of a charging pad and rounded phone body.
        renderPadBand(graphics, left, top, 82, 35, 94, 37, 0xFF090D0F);
        renderPadBand(graphics, left, top, 74, 37, 102, 39, 0xFF090D0F);
        renderPadBand(graphics, left, top, 68, 39, 108, 42, 0xFF090D0F);
        renderPadBand(graphics, left, top, 64, 42, 112, 68, 0xFF090D0F);
        renderPadBand(graphics, left, top, 68, 68, 108, 71, 0xFF090D0F);
        renderPadBand(graphics, left, top, 74, 71, 102, 73, 0xFF090D0F);
        renderPadBand(graphics, left, top, 82, 73, 94, 75, 0xFF090D0F);
        // Second pass: the same stepped silhouette inset by one to three pixels overwrites the
        // dark rows, so only a dark rim stays visible; the three passes must run in this order,
        // since each later pass paints over the one before.
        renderPadBand(graphics, left, top, 82, 36, 94, 38, 0xFF7D8782);
        renderPadBand(graphics, left, top, 75, 38, 101, 40, 0xFF7D8782);
        renderPadBand(graphics, left, top, 69, 40, 107, 43, 0xFF7D8782);
        renderPadBand(graphics, left, top, 66, 43, 110, 67, 0xFF68716D);
        renderPadBand(graphics, left, top, 69, 67, 107, 70, 0xFF48514C);
        renderPadBand(graphics, left, top, 75, 70, 101, 72, 0xFF48514C);
        renderPadBand(graphics, left, top, 82, 72, 94, 74, 0xFF48514C);
        renderPadBand(graphics, left, top, 83, 38, 93, 40, 0xFF272E2B);
        renderPadBand(graphics, left, top, 77, 40, 99, 42, 0xFF272E2B);
        renderPadBand(graphics, left, top, 72, 42, 104, 45, 0xFF272E2B);
        renderPadBand(graphics, left, top, 69, 45, 107, 65, 0xFF1B211F);
        renderPadBand(graphics, left, top, 72, 65, 104, 68, 0xFF131817);
        renderPadBand(graphics, left, top, 77, 68, 99, 70, 0xFF131817);
        renderPadBand(graphics, left, top, 83, 70, 93, 72, 0xFF131817);
        // Narrow strips at x 66 to 69 and 107 to 110 overwrite the body's side edges with their
        // own shades.
        graphics.m_280509_(left + 66, top + 44, left + 69, top + 66, 0xFF76807B);
        graphics.m_280509_(left + 107, top + 44, left + 110, top + 66, 0xFF48514C);

        int battery = f_97732_.batteryPercent();
        // Three colour bands: 15 or below, 16 to 50, and above 50; e.g. 15 takes the first, 16 the
        // second, 51 the third.
        int fill = battery <= 15 ? 0xFFE04F4F : battery <= 50 ? 0xFFE1A946 : 0xFF51C778;
        int outline = 0xFFD9E0DC;
        graphics.m_280509_(left + 27, top + 94, left + 149, top + 97, outline);
        graphics.m_280509_(left + 24, top + 97, left + 152, top + 115, outline);
        graphics.m_280509_(left + 27, top + 115, left + 149, top + 118, outline);
        graphics.m_280509_(left + 152, top + 102, left + 156, top + 110, outline);
        graphics.m_280509_(left + 28, top + 98, left + 148, top + 114, 0xFF0B100E);
        int segmentWidth = 116;
        // 116 * battery is computed as an int before the float division, then rounded: 37 percent
        // gives 4292 / 100 = 42.92, so 43 pixels, and 100 percent fills all 116, from left+30 to
        // left+146.
        int filled = Math.round(segmentWidth * battery / 100.0F);
        graphics.m_280509_(left + 30, top + 100, left + 30 + filled, top + 112, fill);
        // Integer division puts the three dividers at 29, 58 and 87 pixels, i.e. left+59, left+88
        // and left+117; they are drawn after the fill so they show over it.
        for (int i = 1; i < 4; i++) {
            int x = left + 30 + segmentWidth * i / 4;
            graphics.m_280509_(x, top + 99, x + 1, top + 113, 0x66313A36);
        }
        if (f_97732_.hasPhone() && f_97732_.powered() && battery < 100 && filled > 3) {
            // The Util.m_137550_ value divided by 110 is reduced modulo filled - 2, so pulse runs
            // from 0 to filled - 3 and the 2-pixel mark ends inside the fill; e.g. filled 43 gives
            // pulse 0 to 40.
            int pulse = (int) (Util.m_137550_() / 110L % Math.max(1, filled - 2));
            graphics.m_280509_(left + 30 + pulse, top + 100, left + 32 + pulse, top + 103, 0x88FFFFFF);
        }
        // Player inventory panel and slots.
        graphics.m_280509_(left + 7, top + 142, left + 169, top + 237, 0xFF18231E);
        graphics.m_280509_(left + 9, top + 144, left + 167, top + 235, 0xFF2C3933);
        // Three rows at top+157, 175 and 193 plus a separate row at top+215; nine 18-pixel columns
        // from left+7 end at left+169, the panel's right edge.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                renderSlot(graphics, left + 7 + column * 18, top + 157 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            renderSlot(graphics, left + 7 + column * 18, top + 215);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280653_(f_96547_, f_96539_, f_97726_ / 2, 13, 0xFFF1F4F2);
        // Tested in order: no phone, full, powered at or above topOffStartPercent, powered, else
        // unpowered; e.g. powered at 85 with a threshold of 80 shows top-off, and 100 shows full
        // whether or not the dock is powered.
        Component status = !f_97732_.hasPhone()
                ? Component.m_237115_("container.jalvoto_smartphones.charging_dock.insert")
                : f_97732_.batteryPercent() >= 100 ? Component.m_237115_("container.jalvoto_smartphones.charging_dock.full")
                : f_97732_.powered() && f_97732_.batteryPercent() >= f_97732_.topOffStartPercent()
                ? Component.m_237115_("container.jalvoto_smartphones.charging_dock.top_off")
                : f_97732_.powered()
                ? Component.m_237115_("container.jalvoto_smartphones.charging_dock.powered")
                : Component.m_237115_("container.jalvoto_smartphones.charging_dock.unpowered");
        int statusColor = !f_97732_.hasPhone() ? 0xFFDDE6E1
                : f_97732_.batteryPercent() < 100 && !f_97732_.powered() ? 0xFFFFC765
                : 0xFF65DC8B;
        // Coordinates here carry no left/top offset, and the y values match the background's
        // top-relative bands, e.g. the percent text at 102 sits inside the bar spanning top+98 to
        // 114.
        drawCenteredClipped(graphics, status, 81, f_97726_ - 26, statusColor);
        Component percent = Component.m_237113_(f_97732_.hasPhone() ? f_97732_.batteryPercent() + "%" : "--");
        graphics.m_280614_(f_96547_, percent, f_97726_ / 2 - f_96547_.m_92852_(percent) / 2, 102, 0xFFFFFFFF, false);
        if (f_97732_.hasPhone() && f_97732_.powered() && f_97732_.batteryPercent() < 100) {
            Component estimate = Component.m_237110_(
                    "container.jalvoto_smartphones.charging_dock.estimate",
                    BatteryTimeText.duration(f_97732_.chargeSecondsRemaining()));
            drawCenteredClipped(graphics, estimate, 121, f_97726_ - 24, 0xFFB9C7C0);
        } else if (!f_97732_.hasPhone()) {
            drawCenteredClipped(graphics, Component.m_237115_("container.jalvoto_smartphones.charging_dock.hint"), 121,
                    f_97726_ - 24, 0xFFB9C7C0);
        }
        Component energy = Component.m_237115_(f_97732_.powered()
                ? "container.jalvoto_smartphones.charging_dock.power_connected"
                : "container.jalvoto_smartphones.charging_dock.power_disconnected");
        graphics.m_280509_(22, 132, 27, 137, f_97732_.powered() ? 0xFF65DC8B : 0xFF747F79);
        drawCenteredClipped(graphics, energy, 130, f_97726_ - 46, f_97732_.powered() ? 0xFFBFEACD : 0xFFAEB9B3);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFFDDE6E1, false);
    }

    /**
     * Text wider than maxWidth is cut with m_92834_ to maxWidth minus the ellipsis width (at least
     * 1), and the ellipsis is appended; the result is always centred on f_97726_ / 2.
     */
    private void drawCenteredClipped(GuiGraphics graphics, Component text, int y, int maxWidth, int color) {
        String value = text.getString();
        if (f_96547_.m_92895_(value) > maxWidth) {
            value = f_96547_.m_92834_(value, Math.max(1, maxWidth - f_96547_.m_92895_("\u2026"))) + "\u2026";
        }
        graphics.m_280137_(f_96547_, value, f_97726_ / 2, y, color);
    }

    private static void renderSlot(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x, y, x + 18, y + 18, 0xFF101613);
        graphics.m_280509_(x + 1, y + 1, x + 17, y + 17, 0xFF202A25);
        graphics.m_280509_(x + 1, y + 1, x + 17, y + 2, 0xFF66716B);
        graphics.m_280509_(x + 1, y + 2, x + 2, y + 17, 0xFF56615B);
        graphics.m_280509_(x + 1, y + 16, x + 17, y + 17, 0xFF0A0F0D);
        graphics.m_280509_(x + 16, y + 1, x + 17, y + 17, 0xFF0D1210);
    }

    private static void renderPadBand(GuiGraphics graphics, int left, int top, int x1, int y1, int x2, int y2, int color) {
        graphics.m_280509_(left + x1, top + y1, left + x2, top + y2, color);
    }

    /**
     * m_280273_ runs before the superclass pass and m_280072_ after it, so what they draw lies
     * beneath and above the superclass output.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }
}
