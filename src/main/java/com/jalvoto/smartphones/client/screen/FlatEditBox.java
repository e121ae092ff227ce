/*
 * An EditBox whose own paint routine draws only the clipped text and a cursor bar, with no fill
 * behind them. The colour and editability setters copy their values into fields because that
 * routine reads those copies. The text is scrolled horizontally so the cursor stays in view.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

final class FlatEditBox extends EditBox {
    private final Font font;
    private int editableColor = 0xFFE0E0E0;
    private int uneditableColor = 0xFF707070;
    private boolean editable = true;

    FlatEditBox(final Font font, final int x, final int y, final int width, final int height,
        final Component message) {
        super(font, x, y, width, height, message);
        this.font = font;
        this.m_94182_(false);
    }

    @Override
    public void m_94202_(final int color) {
        super.m_94202_(color);
        this.editableColor = color;
    }

    @Override
    public void m_94205_(final int color) {
        super.m_94205_(color);
        this.uneditableColor = color;
    }

    @Override
    public void m_94186_(final boolean editable) {
        super.m_94186_(editable);
        this.editable = editable;
    }

    @Override
    public void m_87963_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Nothing is painted when m_94213_() is false.
        if (!this.m_94213_()) {
            return;
        }

        final var value = this.m_94155_();
        // The cursor is clamped into 0..length before it is used for substring, so an out-of-range
        // position cannot throw.
        final var cursor = Math.max(0, Math.min(this.m_94207_(), value.length()));
        // Width is at least 1, so the fitting search in visibleStart has a positive limit.
        final var available = Math.max(1, this.m_94210_());
        final var start = this.visibleStart(value, cursor, available);
        final var visible = this.font.m_92834_(value.substring(start), available);
        // Centres the text vertically: height 20 with a font height of 9 gives an offset of (20 -
        // 9) / 2 = 5.
        final var textY = this.m_252907_() + Math.max(0, (this.f_93619_ - this.font.f_43364_) / 2);
        // Painting is bounded by m_280588_ over the widget rectangle and m_280618_ at the end.
        graphics.m_280588_(this.m_252754_(), this.m_252907_(),
            this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_);
        graphics.m_280056_(this.font, visible, this.m_252754_(), textY,
            this.editable ? this.editableColor : this.uneditableColor, false);
        if (this.m_93696_() && Util.m_137550_() / 500L % 2L == 0L) {
            // The cursor's x is the width of the visible text before it, with its index relative
            // to start and clamped to the visible length.
            final var visibleCursor = Math.max(0, Math.min(cursor - start, visible.length()));
            final var cursorX = this.m_252754_() + this.font.m_92895_(visible.substring(0, visibleCursor));
            graphics.m_280509_(cursorX, textY - 1, cursorX + 1, textY + this.font.f_43364_ + 1,
                this.editable ? this.editableColor : this.uneditableColor);
        }
        graphics.m_280618_();
    }

    /**
     * Returns the smallest start for which the text from start to the cursor fits, which keeps the
     * cursor near the right edge once the text overflows. At 6 px per character, width 50 and
     * cursor 12, start 4 gives 48 px and is chosen. The text after the cursor is cut by the
     * caller's width trim. If nothing fits, the cursor itself is the start.
     */
    private int visibleStart(final String value, final int cursor, final int available) {
        if (this.font.m_92895_(value) <= available) {
            return 0;
        }
        for (var start = 0; start < cursor; start++) {
            if (this.font.m_92895_(value.substring(start, cursor)) <= available) {
                return start;
            }
        }
        return cursor;
    }
}
