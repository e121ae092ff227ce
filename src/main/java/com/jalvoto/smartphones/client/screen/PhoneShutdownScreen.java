/*
 * Plays a power-off sequence over the phone screen it was given: it draws that screen frozen,
 * darkens the phone area over 1850 ms and then shows an empty-battery icon with the title. The
 * previous screen is laid out again against this screen's dimensions so its phone coordinates are
 * valid, and the tick handler clears the current screen once the time has run out. All key and
 * mouse input is swallowed until then.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Short power-off animation drawn over the previous phone screen. */
public final class PhoneShutdownScreen extends Screen {
    private static final long DURATION_MILLIS = 1850L;

    private final PhoneScreen previous;
    /**
     * The clock starts when the object is constructed, not when it is first shown.
     */
    private final long startedAt = Util.m_137550_();

    public PhoneShutdownScreen(PhoneScreen previous) {
        super(Component.m_237115_("screen.jalvoto_smartphones.battery.shutting_down"));
        this.previous = previous;
    }

    @Override
    protected void m_7856_() {
        // The previous screen is laid out again so that its phoneX, phoneY, phoneWidth and
        // phoneHeight, which are used below, match the current window.
        previous.m_6574_(f_96541_, f_96543_, f_96544_);
    }

    @Override
    public void m_86600_() {
        // Passing null to m_91152_ removes the screen once 1850 ms have passed.
        if (Util.m_137550_() - startedAt >= DURATION_MILLIS) f_96541_.m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Mouse coordinates far outside the window keep the previous screen from drawing anything
        // under the real pointer.
        previous.m_88315_(graphics, -1000, -1000, partialTick);
        float progress = Math.min(1f, (Util.m_137550_() - startedAt) / (float) DURATION_MILLIS);
        // Opacity rises from 55 to 245 (out of 255) in a straight line; at halfway it is 55 + 95 =
        // 150. The colour is black with that alpha.
        int alpha = Math.min(245, 55 + Math.round(progress * 190f));
        graphics.m_280509_(previous.phoneX, previous.phoneY, previous.phoneX + previous.phoneWidth,
                previous.phoneY + previous.phoneHeight, alpha << 24);
        // The icon and title appear after 18% of the duration, about 333 ms, centred on the phone.
        if (progress > 0.18f) {
            int centerX = previous.phoneX + previous.phoneWidth / 2;
            int centerY = previous.phoneY + previous.phoneHeight / 2;
            renderEmptyBattery(graphics, centerX - 18, centerY - 29);
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, f_96539_, centerX, centerY + 9, 0xFFF3F5F4);
        }
    }

    private static void renderEmptyBattery(GuiGraphics graphics, int x, int y) {
        // A rounded battery body 34×24 with a tip on the right, a dark interior and one thin red
        // bar at the left.
        int outline = 0xFFE8ECEA;
        graphics.m_280509_(x + 3, y, x + 31, y + 3, outline);
        graphics.m_280509_(x, y + 3, x + 34, y + 21, outline);
        graphics.m_280509_(x + 3, y + 21, x + 31, y + 24, outline);
        graphics.m_280509_(x + 34, y + 8, x + 38, y + 16, outline);
        graphics.m_280509_(x + 4, y + 4, x + 30, y + 20, 0xFF090D0B);
        graphics.m_280509_(x + 6, y + 6, x + 9, y + 18, 0xFFE14F4F);
    }

    /**
     * All three handlers return fixed values: keys and clicks are always consumed, and the game
     * never pauses during the animation.
     */
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return true; }
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return true; }
    @Override public boolean m_7043_() { return false; }
}
