/*
 * Draws a 42-pixel-high card button with a title, a one-line subtitle, a small icon and a coloured
 * left stripe, and runs the supplied action when pressed. The activeCall flag switches the card to
 * a fixed green palette and a different icon. Otherwise the colours follow the dark or light theme
 * and the accent colour from the cached settings, which are read on every draw.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class PhoneAppShortcutButton extends PhoneAbstractButton {
    private final Component subtitle;
    /**
     * Only selects the green style and icon; PhoneAppScreen also sets it for the group call card.
     */
    private final boolean activeCall;
    private final Runnable action;

    PhoneAppShortcutButton(int x, int y, int width, Component title, Component subtitle, boolean activeCall, Runnable action) {
        super(x, y, width, 42, title);
        this.subtitle = subtitle;
        this.activeCall = activeCall;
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
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int accent = activeCall ? 0xFF287A4A : ClientPhoneState.get().settings().accentColor();
        // Each palette has a lighter shade that is used while the pointer hovers.
        int body = activeCall ? (m_198029_() ? 0xFF255F40 : 0xFF1D4D34)
                : (dark ? (m_198029_() ? 0xFF34313A : 0xFF29272E) : (m_198029_() ? 0xFFF0EAF3 : 0xFFE6E0E9));
        int left = m_252754_();
        int top = m_252907_();
        int right = left + f_93618_;
        int bottom = top + f_93619_;

        // The shadow is the same shape shifted 2 pixels right and down in translucent black. It is
        // drawn first, so the body covers everything except the offset edge.
        fillPixelRounded(graphics, left + 2, top + 2, right + 2, bottom + 2, 0x55000000);
        fillPixelRounded(graphics, left, top, right, bottom, body);
        graphics.m_280509_(left, top + 4, left + 4, bottom - 4, accent);
        renderIcon(graphics, left + 12, top + 10, activeCall ? 0xFF8CF0A8 : 0xFFF3EDF6);

        int primary = !dark && !activeCall ? 0xFF2B2530 : 0xFFF4F7F5;
        int secondary = activeCall ? 0xFFBCE5C8 : (dark ? 0xFFB5ADB9 : 0xFF716A75);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, m_6035_(), left + 43, top + 7, primary, false);
        // The subtitle is trimmed to one line. Since the text starts 43 in, a width of f_93618_
        // minus 54 leaves 11 pixels on the right.
        String detail = minecraft.f_91062_.m_92834_(subtitle.getString(), PhoneTextRenderer.availableWidth(f_93618_ - 54));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, detail, left + 43, top + 23, secondary, false);
    }

    private void renderIcon(GuiGraphics graphics, int x, int y, int color) {
        if (activeCall) {
            graphics.m_280509_(x + 1, y + 4, x + 6, y + 10, color);
            graphics.m_280509_(x + 5, y + 8, x + 10, y + 15, color);
            graphics.m_280509_(x + 9, y + 13, x + 16, y + 19, color);
            graphics.m_280509_(x + 14, y + 11, x + 20, y + 17, color);
        } else {
            graphics.m_280509_(x + 6, y, x + 14, y + 8, color);
            graphics.m_280509_(x + 3, y + 7, x + 17, y + 18, color);
            graphics.m_280509_(x, y + 16, x + 20, y + 21, color);
            // Cuts a hole in the non-call icon using the card body colour, so bodyColor() must
            // stay in step with the body colour chosen in the draw method.
            graphics.m_280509_(x + 6, y + 7, x + 14, y + 14, bodyColor());
        }
    }

    private int bodyColor() {
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        return dark ? (m_198029_() ? 0xFF34313A : 0xFF29272E) : (m_198029_() ? 0xFFF0EAF3 : 0xFFE6E0E9);
    }

    /**
     * Two overlapping rectangles, one inset 3 horizontally and one inset 3 vertically, leave each
     * 3x3 corner unfilled, giving a stepped rounded shape.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
