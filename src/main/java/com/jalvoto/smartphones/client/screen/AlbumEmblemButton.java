/*
 * A 28 by 28 button that draws one album emblem and runs its action when m_5691_ is called.
 * Selection shows as a white border, a lighter fill and a small green corner mark. setSelected
 * lets the owner move the highlight between buttons without replacing them.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class AlbumEmblemButton extends PhoneAbstractButton {
    private final int emblem;
    private final Runnable action;
    private boolean selected;

    AlbumEmblemButton(int x, int y, int emblem, boolean selected, Runnable action) {
        super(x, y, 28, 28, Component.m_237115_("screen.jalvoto_smartphones.gallery.emblem." + emblem));
        this.emblem = emblem;
        this.selected = selected;
        this.action = action;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    int emblem() {
        return emblem;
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
        // Selection takes priority over the m_198029_() colour. When neither applies, the border
        // is a dark grey-green.
        int border = selected ? 0xFFFFFFFF : m_198029_() ? 0xFF8CD8D4 : 0xFF46514C;
        int fill = selected ? 0xFF555E5A : 0xFF29312E;
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, border);
        // Inset by 2 on every side, leaving a 2-pixel border ring.
        graphics.m_280509_(m_252754_() + 2, m_252907_() + 2, m_252754_() + f_93618_ - 2, m_252907_() + f_93619_ - 2, fill);
        // At scale 2 the 8-cell emblem is 16 pixels wide, so the offset of 6 centres it: 6 + 16 +
        // 6 = 28.
        AlbumEmblemRenderer.render(graphics, emblem, m_252754_() + 6, m_252907_() + 6, 2);
        if (selected) {
            graphics.m_280509_(m_252754_() + f_93618_ - 6, m_252907_() + 3, m_252754_() + f_93618_ - 3, m_252907_() + 6, 0xFF69D883);
        }
    }
}
