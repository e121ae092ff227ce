/*
 * Draws all phone text at the scale picked by the interfaceTextSize setting. Each drawing call
 * pushes the pose stack, moves to the anchor point, scales around it, draws at (0, 0) and pops, so
 * positions stay in screen pixels and only the glyphs grow or shrink. Widths given in screen
 * pixels are divided by the scale before clipping or wrapping, so text always fits the requested
 * screen width.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Draws text at the selected interface text scale. */
final class PhoneTextRenderer {
    private PhoneTextRenderer() {
    }

    static float scale() {
        // Unknown or missing setting values fall back to 1.0.
        return switch (ClientPhoneState.get().settings().interfaceTextSize()) {
            case "small" -> 0.85f;
            case "large" -> 1.15f;
            default -> 1.0f;
        };
    }

    static int availableWidth(int width) {
        // This turns screen pixels into font units; 100 pixels become round(100 / 1.15) = 87 at
        // "large" and 118 at "small", never less than 1.
        return Math.max(1, Math.round(width / scale()));
    }

    static String clip(Font font, String value, int maxWidth) {
        // A null value is treated as empty. Text that fits is returned unchanged; otherwise it is
        // cut by m_92834_ to the width left after the ellipsis (at least 1) and "…" is appended.
        String safe = value == null ? "" : value;
        int renderWidth = availableWidth(maxWidth);
        if (font.m_92895_(safe) <= renderWidth) return safe;
        String ellipsis = "…";
        int contentWidth = Math.max(1, renderWidth - font.m_92895_(ellipsis));
        return font.m_92834_(safe, contentWidth) + ellipsis;
    }

    static void drawClippedString(GuiGraphics graphics, Font font, Component text,
                                  int x, int y, int maxWidth, int color) {
        drawString(graphics, font, clip(font, text.getString(), maxWidth), x, y, color, false);
    }

    static void drawClippedString(GuiGraphics graphics, Font font, String text,
                                  int x, int y, int maxWidth, int color) {
        drawString(graphics, font, clip(font, text, maxWidth), x, y, color, false);
    }

    static void drawString(
            GuiGraphics graphics, Font font, Component text, int x, int y, int color, boolean shadow) {
        draw(graphics, x, y, false, () -> graphics.m_280614_(font, text, 0, 0, color, shadow));
    }

    static void drawString(
            GuiGraphics graphics, Font font, String text, int x, int y, int color, boolean shadow) {
        draw(graphics, x, y, false, () -> graphics.m_280056_(font, text, 0, 0, color, shadow));
    }

    static void drawString(GuiGraphics graphics, Font font, FormattedCharSequence text,
                           int x, int y, int color, boolean shadow) {
        draw(graphics, x, y, false, () -> graphics.m_280649_(font, text, 0, 0, color, shadow));
    }

    static void drawCenteredString(GuiGraphics graphics, Font font, Component text, int centerX, int y, int color) {
        // The offset of minus half the font width is in font units, so the scale applied
        // afterwards keeps the text centred at any size.
        draw(graphics, centerX, y, true,
                () -> graphics.m_280614_(font, text, -font.m_92852_(text) / 2, 0, color, false));
    }

    static void drawCenteredString(GuiGraphics graphics, Font font, String text, int centerX, int y, int color) {
        draw(graphics, centerX, y, true,
                () -> graphics.m_280056_(font, text, -font.m_92895_(text) / 2, 0, color, false));
    }

    static void drawCenteredClippedString(GuiGraphics graphics, Font font, Component text,
                                          int centerX, int y, int maxWidth, int color) {
        String value = text.getString();
        value = clip(font, value, maxWidth);
        drawCenteredString(graphics, font, value, centerX, y, color);
    }

    static void drawCenteredWrappedString(GuiGraphics graphics, Font font, Component text,
                                          int centerX, int y, int maxWidth, int lines, int color) {
        List<FormattedCharSequence> wrapped = font.m_92923_(text, availableWidth(maxWidth));
        // At least one line is requested, but never more than the wrap produced, so empty wrapped
        // text draws nothing; lines beyond the limit are dropped without an ellipsis.
        int visible = Math.min(Math.max(1, lines), wrapped.size());
        // Line spacing never drops below 10 pixels, so "small" keeps 10 while "large" gets
        // round(11.5) = 12.
        int lineHeight = Math.max(10, Math.round(10 * scale()));
        for (int index = 0; index < visible; index++) {
            FormattedCharSequence line = wrapped.get(index);
            drawCenteredString(graphics, font, line, centerX, y + index * lineHeight, color);
        }
    }

    static void drawWrappedString(GuiGraphics graphics, Font font, Component text,
                                  int x, int y, int maxWidth, int lines, int color) {
        List<FormattedCharSequence> wrapped = font.m_92923_(text, availableWidth(maxWidth));
        int visible = Math.min(Math.max(1, lines), wrapped.size());
        int lineHeight = Math.max(10, Math.round(10 * scale()));
        for (int index = 0; index < visible; index++) {
            drawString(graphics, font, wrapped.get(index), x, y + index * lineHeight, color, false);
        }
    }

    static void drawCenteredString(GuiGraphics graphics, Font font, FormattedCharSequence text,
                                   int centerX, int y, int color) {
        float scale = scale();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280649_(font, text, -font.m_92724_(text) / 2, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    private static void draw(GuiGraphics graphics, int x, int y, boolean centered, Runnable renderer) {
        // Scaling comes after the translation, so the anchor stays fixed and the text grows or
        // shrinks from it; every push here is matched by the pop after the renderer runs.
        float scale = scale();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        renderer.run();
        graphics.m_280168_().m_85849_();
    }
}
