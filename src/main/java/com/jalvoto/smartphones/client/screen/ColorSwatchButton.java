/*
 * Square colour-picker button: a press hands its fixed colour to the IntConsumer, and drawing
 * compares that colour with the IntSupplier's current value to mark the selected swatch.
 */
package com.jalvoto.smartphones.client.screen;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class ColorSwatchButton extends PhoneAbstractButton {
    private final int color;
    private final IntConsumer action;
    private final IntSupplier selected;

    /**
     * The default size is 18 pixels square.
     */
    ColorSwatchButton(int x, int y, int color, Component name, IntConsumer action, IntSupplier selected) {
        this(x, y, 18, color, name, action, selected);
    }

    ColorSwatchButton(int x, int y, int size, int color, Component name, IntConsumer action, IntSupplier selected) {
        super(x, y, size, size, name);
        this.color = color;
        this.action = action;
        this.selected = selected;
        m_257544_(Tooltip.m_257550_(name));
    }

    @Override
    public void m_5691_() {
        action.accept(color);
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {
        m_168802_(narration);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF514C45);
        // OR-ing in 0xFF000000 forces full alpha, so a colour given as 0x3366CC still draws
        // opaque; this square is inset 2 pixels inside the frame.
        graphics.m_280509_(m_252754_() + 2, m_252907_() + 2, m_252754_() + f_93618_ - 2, m_252907_() + f_93619_ - 2, color | 0xFF000000);
        // The 1-pixel outline appears when the swatch is selected or m_198029_() is true, and the
        // selected case decides its colour.
        if (selected.getAsInt() == color || m_198029_()) {
            graphics.m_280637_(m_252754_() - 1, m_252907_() - 1, f_93618_ + 2, f_93619_ + 2,
                    selected.getAsInt() == color ? 0xFFFFFFFF : 0xFF8A8175);
        }
        // A selected swatch also gets a 5-pixel badge in its top right corner with a 3-pixel
        // centre.
        if (selected.getAsInt() == color) {
            graphics.m_280509_(m_252754_() + f_93618_ - 7, m_252907_() + 2, m_252754_() + f_93618_ - 2, m_252907_() + 7, 0xFFFFFFFF);
            graphics.m_280509_(m_252754_() + f_93618_ - 6, m_252907_() + 3, m_252754_() + f_93618_ - 3, m_252907_() + 6, 0xFF2D302E);
        }
    }
}
