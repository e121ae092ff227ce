/*
 * Draws one wallpaper choice as a tile: a cover preview, a dark label strip along the bottom and a
 * ring whose color marks the chosen tile. The tile holds its wallpaper id, and a click passes that
 * id to the consumer. selected is asked on each render, so the mark moves without rebuilding the
 * tiles.
 */
package com.jalvoto.smartphones.client.screen;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class SettingsWallpaperButton extends PhoneAbstractButton {
    private final String wallpaper;
    private final Supplier<String> selected;
    private final Consumer<String> action;

    SettingsWallpaperButton(int x, int y, int width, int height,
            String wallpaper, Supplier<String> selected,
            Consumer<String> action) {
        super(x, y, width, height, Component.m_237115_(
                "screen.jalvoto_smartphones.wallpaper." + wallpaper));
        this.wallpaper = wallpaper;
        this.selected = selected;
        this.action = action;
        // The tooltip shows the same translated label as the strip.
        this.m_257544_(Tooltip.m_257550_(m_6035_()));
    }

    @Override
    public void m_5691_() {
        action.accept(wallpaper);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY,
            float partialTick) {
        int left = m_252754_();
        int top = m_252907_();
        // The label strip is the bottom 13 pixels. For a tile 60 high, the preview starts at top +
        // 2 with height 44 and ends one pixel above the strip at top + 47.
        int labelTop = top + f_93619_ - 13;
        WallpaperRenderer.renderCover(graphics, left + 2, top + 2,
                f_93618_ - 4, labelTop - top - 3, wallpaper);
        graphics.m_280509_(left + 1, labelTop, left + f_93618_ - 1,
                top + f_93619_ - 1, 0xCC171B1A);
        PhoneTextRenderer.drawCenteredString(graphics,
                Minecraft.m_91087_().f_91062_, m_6035_(),
                left + f_93618_ / 2, top + f_93619_ - 11, 0xFFFFFFFF);
        int ring = selected.get().equals(wallpaper)
                ? 0xFFFFFFFF
                : (m_198029_() ? 0xFFC8C2BA : 0xFF5D5851);
        graphics.m_280637_(left, top, f_93618_, f_93619_, ring);
        // A selected tile also gets an 8-pixel white square in its top-right corner with a 4-pixel
        // dark centre.
        if (selected.get().equals(wallpaper)) {
            graphics.m_280509_(left + f_93618_ - 11, top + 3,
                    left + f_93618_ - 3, top + 11, 0xFFFFFFFF);
            graphics.m_280509_(left + f_93618_ - 9, top + 5,
                    left + f_93618_ - 5, top + 9, 0xFF26302B);
        }
    }
}
