/*
 * A gallery thumbnail button that draws a loaded photo scaled to fit above a date label strip. It
 * can also show a favourite star and, in selection mode, a checkbox. Clicking runs the given
 * action. Its narration text comes from the photo's display date.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhotoStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Favourite, selection mode and selected state are fixed at construction, so the caller rebuilds
 * the button to change them.
 */
final class PhotoThumbnailButton extends PhoneAbstractButton {
    private final ClientPhotoStore.LoadedPhoto photo;
    private final boolean favorite;
    private final boolean selectionMode;
    private final boolean selected;
    private final Runnable action;

    PhotoThumbnailButton(int x, int y, int width, int height,
            ClientPhotoStore.LoadedPhoto photo, boolean favorite, boolean selectionMode,
            boolean selected, Runnable action) {
        super(x, y, width, height, Component.m_237110_(
                "screen.jalvoto_smartphones.gallery.open_photo", ClientPhotoStore.displayDate(photo.path())));
        this.photo = photo;
        this.favorite = favorite;
        this.selectionMode = selectionMode;
        this.selected = selected;
        this.action = action;
    }

    /**
     * Plain thumbnail: not a favourite, no selection mode, not selected.
     */
    PhotoThumbnailButton(int x, int y, int width, int height,
            ClientPhotoStore.LoadedPhoto photo, Runnable action) {
        this(x, y, width, height, photo, false, false, false, action);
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
        // Border priority: selected green beats hover teal, which beats the idle grey.
        int border = selected ? 0xFF69D883 : (m_198029_() ? 0xFF8CD8D4 : 0xFF46514C);
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF080C0E);
        int labelHeight = 13;
        int maxWidth = f_93618_ - 6;
        int maxHeight = f_93619_ - labelHeight - 5;
        // Fits the photo inside the area above the label while keeping its aspect ratio. For a
        // 60x60 button and a 320x180 photo: maxWidth 54, maxHeight 42, scale min(0.169, 0.233) =
        // 0.169, which draws 54x30 at x+3, y+8.
        float scale = Math.min((float) maxWidth / photo.width(), (float) maxHeight / photo.height());
        // At least 1 pixel each way, so a very tall or wide photo never draws with zero size.
        int drawWidth = Math.max(1, Math.round(photo.width() * scale));
        int drawHeight = Math.max(1, Math.round(photo.height() * scale));
        int drawX = m_252754_() + (f_93618_ - drawWidth) / 2;
        int drawY = m_252907_() + 2 + (maxHeight - drawHeight) / 2;
        graphics.m_280411_(photo.texture(), drawX, drawY, drawWidth, drawHeight,
                0.0F, 0.0F, photo.width(), photo.height(), photo.width(), photo.height());
        // Dark strip along the bottom 13 pixels, inset by one pixel, behind the day label.
        graphics.m_280509_(m_252754_() + 1, m_252907_() + f_93619_ - labelHeight,
                m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 1, 0xD9181D1F);
        Font font = Minecraft.m_91087_().f_91062_;
        PhoneTextRenderer.drawString(graphics, font,
                ClientPhotoStore.displayDay(photo.path()), m_252754_() + 4, m_252907_() + f_93619_ - 11,
                0xFFE7ECE9, false);
        if (favorite) {
            PhoneTextRenderer.drawString(graphics, font, "★", m_252754_() + f_93618_ - 13, m_252907_() + 3,
                    0xFFFFD45A, false);
        }
        // Checkbox in the top-right corner, filled green with a tick when selected and a
        // translucent dark fill otherwise.
        if (selectionMode) {
            int boxX = m_252754_() + f_93618_ - 15;
            int boxY = m_252907_() + 3;
            graphics.m_280509_(boxX, boxY, boxX + 11, boxY + 11,
                    selected ? 0xFF69B879 : 0xCC202625);
            graphics.m_280637_(boxX, boxY, 11, 11,
                    selected ? 0xFFEAF8ED : 0xFFCBD3CF);
            if (selected) {
                PhoneTextRenderer.drawCenteredString(graphics, font, "✓",
                        boxX + 5, boxY + 2, 0xFFFFFFFF);
            }
        }

        // The border is drawn after the image and overlays so it stays on top; hovering adds a
        // faint inner outline 2 pixels in.
        graphics.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, border);
        if (m_198029_()) {
            graphics.m_280637_(m_252754_() + 2, m_252907_() + 2, f_93618_ - 4, f_93619_ - 4, 0x998CD8D4);
        }
    }
}
