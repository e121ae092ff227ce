/*
 * Draws a round quick-toggle card: a shadowed, bordered stepped disc with a pixel icon, the label
 * under it and a status line under that. The constructor stores an icon key and three callbacks.
 * Each draw reads the on/off state and status text from those callbacks, and the colours from the
 * current PhoneSettings theme and accent, so the card follows outside state without being rebuilt.
 * m_5691_ only runs the supplied action; changing the state the suppliers report is the caller's
 * job.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class QuickControlButton extends PhoneAbstractButton {

    /**
     * Key matched by renderIcon; any key it does not list draws a plain square.
     */
    private final String icon;
    /**
     * Queried on every draw, so the status text can change without recreating the button.
     */
    private final Supplier<Component> status;
    /**
     * Decides the accent or grey styling and also picks the icon and status colours.
     */
    private final BooleanSupplier enabled;
    private final Runnable action;

    QuickControlButton(int x, int y, int width, String icon, Component label,
                       Supplier<Component> status, BooleanSupplier enabled,
                       Runnable action) {
        // Height is fixed at 70: the disc fills rows 0 to 44, the label sits at 47 and the status
        // line at 60.
        super(x, y, width, 70, label);
        this.icon = icon;
        this.status = status;
        this.enabled = enabled;
        this.action = action;
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {
        m_168802_(narration);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        PhoneSettings settings = ClientPhoneState.get().settings();
        // Only the exact value "dark" counts as dark; any other themeMode gets the light colours.
        boolean darkTheme = settings.themeMode().equals("dark");
        boolean on = enabled.getAsBoolean();

        // When on, the face takes the user's accent colour; when off, it takes a fixed grey that
        // depends on the theme.
        int background = on ? settings.accentColor()
                : darkTheme ? 0xFF303936 : 0xFFD8DFDA;
        // Hover lifts each RGB channel by 22, e.g. 0xFF303936 becomes 0xFF464F4C.
        if (m_198029_()) {
            background = brighten(background, 22);
        }
        int border = on
                ? darkTheme ? 0xFF78A88F : 0xFF436755
                : darkTheme ? 0xFF56625C : 0xFFAAB6AF;
        // Because the accent can be any colour, the icon colour for the on state is derived from
        // the background so it stays legible.
        int iconColor = on
                ? PhoneThemePalette.readableTextOn(background)
                : darkTheme ? 0xFFFFFFFF : 0xFF26372F;
        int statusColor = on
                ? (darkTheme ? 0xFF78D18F : 0xFF18743C)
                : (darkTheme ? 0xFFAAB4AF : 0xFF536158);
        int centerX = m_252754_() + f_93618_ / 2;
        // Sitting 22 below the top means a radius-22 disc just touches the card's top edge.
        int centerY = m_252907_() + 22;

        // Paint order matters because later fills cover earlier ones: a translucent shadow offset
        // by 2,2, then the radius-22 border, then the radius-19 face, which leaves a 3-pixel ring.
        fillPixelDisc(graphics, centerX + 2, centerY + 2, 22, 0x55000000);
        fillPixelDisc(graphics, centerX, centerY, 22, border);
        fillPixelDisc(graphics, centerX, centerY, 19, background);
        // A 20-by-3 strip near the top of the face, brightened more when on, gives a highlight.
        graphics.m_280509_(centerX - 10, centerY - 17, centerX + 10, centerY - 14,
                on ? brighten(background, 36) : brighten(background, 18));
        renderIcon(graphics, centerX - 10, centerY - 10, iconColor);

        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_,
                m_6035_(), centerX, m_252907_() + 47, darkTheme ? 0xFFF2F5F3 : 0xFF26372F);
        // The status text is clipped to the card width minus 4 so long translations stay inside
        // the card.
        String statusText = PhoneTextRenderer.clip(minecraft.f_91062_,
                status.get().getString(), f_93618_ - 4);
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_,
                Component.m_237113_(statusText), centerX, m_252907_() + 60, statusColor);
    }

    /**
     * Each icon is drawn in a roughly 20-by-20 box from x,y. Some shapes paint fixed-colour
     * rectangles over the icon colour to cut holes or shade halves.
     */
    private void renderIcon(GuiGraphics graphics, int x, int y, int color) {
        switch (icon) {
            case "sound" -> {
                graphics.m_280509_(x, y + 7, x + 5, y + 13, color);
                graphics.m_280509_(x + 4, y + 5, x + 8, y + 15, color);
                graphics.m_280509_(x + 8, y + 3, x + 10, y + 17, color);
                graphics.m_280509_(x + 12, y + 6, x + 14, y + 14, color);
                graphics.m_280509_(x + 16, y + 8, x + 18, y + 12, color);
            }
            case "theme" -> {
                graphics.m_280509_(x + 6, y + 1, x + 12, y + 19, color);
                graphics.m_280509_(x + 2, y + 5, x + 16, y + 15, color);
                graphics.m_280509_(x + 9, y + 3, x + 16, y + 10, 0x66202523);
                graphics.m_280509_(x + 11, y + 5, x + 18, y + 12, 0x66202523);
            }
            case "contrast" -> {
                graphics.m_280509_(x + 1, y + 2, x + 19, y + 20, color);
                graphics.m_280509_(x + 3, y + 4, x + 10, y + 18, 0xFF17201C);
                graphics.m_280509_(x + 10, y + 4, x + 17, y + 18, 0xFFF1F4F2);
            }
            case "battery" -> {
                graphics.m_280509_(x + 2, y + 4, x + 17, y + 18, color);
                graphics.m_280509_(x + 17, y + 8, x + 20, y + 14, color);
                graphics.m_280509_(x + 5, y + 7, x + 14, y + 15, 0xFF24302B);
                graphics.m_280509_(x + 7, y + 9, x + 12, y + 15, color);
                graphics.m_280509_(x + 9, y + 5, x + 13, y + 11, color);
            }
            case "clock" -> {
                graphics.m_280509_(x + 5, y + 1, x + 14, y + 3, color);
                graphics.m_280509_(x + 2, y + 4, x + 17, y + 18, color);
                graphics.m_280509_(x, y + 7, x + 19, y + 15, color);
                graphics.m_280509_(x + 4, y + 5, x + 15, y + 17, 0xFF24302B);
                graphics.m_280509_(x + 9, y + 7, x + 11, y + 12, color);
                graphics.m_280509_(x + 10, y + 11, x + 14, y + 13, color);
            }
            default -> graphics.m_280509_(x + 3, y + 3, x + 17, y + 17, color);
        }
    }

    /**
     * Adds amount to each RGB channel, capped at 255, and keeps alpha. For example, channel 0xF0
     * plus 22 is 262, which is clamped to 255.
     */
    private static int brighten(int color, int amount) {
        int red = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int green = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int blue = Math.min(255, (color & 0xFF) + amount);
        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Approximates a circle with three overlapping rectangles whose corners step inward. For
     * radius 22 they span ±16 by ±22, ±19 by ±19 and ±22 by ±15 around the centre.
     */
    private static void fillPixelDisc(GuiGraphics graphics,
                                      int centerX, int centerY,
                                      int radius, int color) {
        graphics.m_280509_(centerX - radius + 6, centerY - radius,
                centerX + radius - 6, centerY + radius, color);
        graphics.m_280509_(centerX - radius + 3, centerY - radius + 3,
                centerX + radius - 3, centerY + radius - 3, color);
        graphics.m_280509_(centerX - radius, centerY - radius + 7,
                centerX + radius, centerY + radius - 7, color);
    }
}
