/*
 * A scrolling multi-line note editor built on NoteTextField, a MultilineTextField subclass that
 * holds the text, cursor, selection and line wrapping, while this widget paints the text and maps
 * mouse input onto it. Text is painted segment by segment from the SegmentProvider, each segment
 * at its own font scale and colour. As a result, drawn widths differ from the widths the field
 * wraps with, and drawRange, measureRange and seekCursor convert between the two. Paper and ink
 * colours come from suppliers read on every paint, so they follow changes without a rebuild. Line
 * height is fixed at 11 px, and the content height, scroll step and cursor scrolling all derive
 * from it.
 */
package com.jalvoto.smartphones.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import net.minecraft.SharedConstants;
import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractScrollWidget;
import net.minecraft.client.gui.components.MultilineTextField;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

final class CozyNoteEditBox extends AbstractScrollWidget {
    private final Font font;
    private final Component placeholder;
    private final NoteTextField field;
    private final IntSupplier paperColor;
    private final IntSupplier textColor;
    private final SegmentProvider formatting;
    private long focusedTime = Util.m_137550_();

    CozyNoteEditBox(final Font font, final int x, final int y, final int width, final int height,
        final Component placeholder, final Component narration, final IntSupplier paperColor,
        final IntSupplier textColor, final SegmentProvider formatting) {
        super(x, y, width, height, narration);
        this.font = font;
        this.placeholder = placeholder;
        this.paperColor = paperColor;
        this.textColor = textColor;
        this.formatting = formatting;
        // The field wraps at the width less m_240012_(), divided by the scale for font size 2, so
        // it wraps as if all text were drawn at that scale.
        this.field = new NoteTextField(font, (int) ((width - m_240012_()) / NoteFormatting.scale(2)));
        this.field.m_239257_(this::scrollToCursor);
    }

    void setCharacterLimit(final int limit) {
        this.field.m_240162_(limit);
    }

    void setValueListener(final Consumer<String> listener) {
        this.field.m_239919_(listener);
    }

    void setValue(final String value) {
        this.field.m_239677_(value);
    }

    String getValue() {
        return this.field.m_239618_();
    }

    int cursor() {
        return this.field.m_239456_();
    }

    Selection selection() {
        final var selected = this.field.selected();
        // The field's selection may report begin after end, so min and max order it and start is
        // never greater than end.
        return new Selection(Math.min(selected.beginIndex(), selected.endIndex()),
            Math.max(selected.beginIndex(), selected.endIndex()));
    }

    @Override
    protected void m_168797_(final NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE,
            Component.m_237110_("gui.narrate.editBox", this.m_6035_(), this.getValue()));
    }

    @Override
    protected void m_240048_(final GuiGraphics graphics) {
        // The colour suppliers may return RGB without alpha; OR-ing in 0xFF000000 makes the paper
        // opaque. The same is done for ink and for each segment colour.
        final var paper = this.paperColor.getAsInt() | 0xFF000000;
        graphics.m_280509_(this.m_252754_(), this.m_252907_(),
            this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, paper);
        // The border colour switches on m_93696_().
        graphics.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_,
            this.m_93696_() ? 0xFFF8F4E9 : 0xFF756D61);
    }

    @Override
    protected void m_239197_(final GuiGraphics graphics, final int mouseX, final int mouseY,
        final float partialTick) {
        final var value = this.field.m_239618_();
        final var ink = this.textColor.getAsInt() | 0xFF000000;
        // The placeholder replaces all painting only when the text is empty and m_93696_() is
        // false. Its colour is the ink at reduced alpha.
        if (value.isEmpty() && !this.m_93696_()) {
            graphics.m_280554_(this.font, this.placeholder, this.m_252754_() + this.m_239244_(),
                this.m_252907_() + this.m_239244_(), this.f_93618_ - this.m_240012_(),
                contrastPlaceholder(ink));
            return;
        }
        final var cursor = this.field.m_239456_();
        final var lineHeight = this.lineHeight();
        // The cursor is on for 300 ms and off for 300 ms, counted from focusedTime, which m_93692_
        // resets, so it starts visible. At 450 ms, 450 / 300 = 1 is odd, so it is hidden.
        final var blink = this.m_93696_() && (Util.m_137550_() - this.focusedTime) / 300L % 2L == 0L;
        // A cursor equal to the text length sits after all the text and is drawn as an underscore
        // after the last line instead of as a bar.
        final var cursorInside = cursor < value.length();
        int cursorX = this.m_252754_() + this.m_239244_();
        int lastY = this.m_252907_() + this.m_239244_();
        int y = lastY;
        for (final var line : this.field.lines()) {
            final var visibleLine = this.m_239942_(y, y + lineHeight);
            // On the line holding the cursor, the text before the cursor is drawn, then a 1 px
            // bar, then the rest of the line from the bar's x.
            if (blink && cursorInside && cursor >= line.beginIndex() && cursor <= line.endIndex()) {
                if (visibleLine) {
                    cursorX = this.drawRange(graphics, line.beginIndex(), cursor,
                        this.m_252754_() + this.m_239244_(), y) - 1;
                    graphics.m_280509_(cursorX, y - 1, cursorX + 1, y + lineHeight + 1, ink);
                    this.drawRange(graphics, cursor, line.endIndex(), cursorX, y);
                }
            } else if (visibleLine) {
                // cursorX keeps the end of the last drawn line, which is where the trailing
                // underscore goes.
                cursorX = this.drawRange(graphics, line.beginIndex(), line.endIndex(),
                    this.m_252754_() + this.m_239244_(), y) - 1;
            }
            lastY = y;
            y += lineHeight;
        }
        // The underscore is drawn only if the last line lies in the visible scroll range.
        if (blink && !cursorInside && this.m_239942_(lastY, lastY + lineHeight)) {
            graphics.m_280056_(this.font, "_", cursorX, lastY, ink, false);
        }
        if (this.field.m_239344_()) {
            final var selected = this.field.selected();
            final var left = this.m_252754_() + this.m_239244_();
            y = this.m_252907_() + this.m_239244_();
            for (final var line : this.field.lines()) {
                // Lines wholly before the selection still advance y so that later rows land
                // correctly. The first line after the selection ends the method, which is
                // acceptable because the highlight is the last thing painted.
                if (selected.beginIndex() > line.endIndex()) {
                    y += lineHeight;
                    continue;
                }
                if (line.beginIndex() > selected.endIndex()) {
                    return;
                }
                if (this.m_239942_(y, y + lineHeight)) {
                    final var start = this.measureRange(line.beginIndex(),
                        Math.max(selected.beginIndex(), line.beginIndex()));
                    // If the selection continues past this line, the highlight fills to the right
                    // edge; otherwise its end is measured in drawn, scaled widths, like start.
                    final var end = selected.endIndex() > line.endIndex()
                        ? this.f_93618_ - this.m_239244_()
                        : this.measureRange(line.beginIndex(), selected.endIndex());
                    // A translucent blue fill over the already-drawn text marks the selection.
                    graphics.m_285944_(RenderType.m_285783_(),
                        left + start, y, left + end, y + lineHeight, 0x804B74A8);
                }
                y += lineHeight;
            }
        }
    }

    @Override
    protected void m_239516_(final GuiGraphics graphics) {
        super.m_239516_(graphics);
        // When m_239629_() is true, a "length / m_239390_()" counter is drawn 5 px below the
        // widget, right-aligned 4 px in, on a paper-coloured patch with contrasting text.
        if (this.field.m_239629_()) {
            final var count = Component.m_237113_(this.field.m_239618_().length() + " / "
                + this.field.m_239390_());
            final var x = this.m_252754_() + this.f_93618_ - this.font.m_92852_(count) - 4;
            final var y = this.m_252907_() + this.f_93619_ + 5;
            final var paper = this.paperColor.getAsInt() | 0xFF000000;
            graphics.m_280509_(x - 3, y - 2, this.m_252754_() + this.f_93618_, y + 11, paper);
            graphics.m_280614_(this.font, count, x, y, readableColor(paper), false);
        }
    }

    @Override
    public boolean m_6375_(final double mouseX, final double mouseY, final int button) {
        if (this.m_239606_(mouseX, mouseY) && button == 0) {
            // A left click inside m_239606_ first passes Screen.m_96638_() to the field's
            // m_239950_, then moves the cursor to the click point.
            this.field.m_239950_(Screen.m_96638_());
            this.seekCursor(mouseX, mouseY);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(final double mouseX, final double mouseY, final int button, final double dragX,
        final double dragY) {
        // super is asked first, so its handling of the drag takes priority over moving the cursor.
        if (super.m_7979_(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        if (this.m_239606_(mouseX, mouseY) && button == 0) {
            // m_239950_ is set to true for the seek and then reset to Screen.m_96638_(), as a
            // click leaves it.
            this.field.m_239950_(true);
            this.seekCursor(mouseX, mouseY);
            this.field.m_239950_(Screen.m_96638_());
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers) {
        // Key presses go straight to the field, without the f_93624_ and m_93696_() checks that
        // m_5534_ applies to typed characters.
        return this.field.m_239711_(keyCode);
    }

    @Override
    public boolean m_5534_(final char codePoint, final int modifiers) {
        if (this.f_93624_ && this.m_93696_() && SharedConstants.m_136188_(codePoint)) {
            this.field.m_240015_(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public void m_93692_(final boolean focused) {
        super.m_93692_(focused);
        if (focused) {
            this.focusedTime = Util.m_137550_();
        }
    }

    @Override
    protected int m_239019_() {
        // Content height is 11 px per line; 7 lines give 77.
        return this.lineHeight() * this.field.m_239340_();
    }

    @Override
    protected boolean m_239656_() {
        // The comparison is done in doubles, so a partly fitting line counts. Height 60 with
        // m_240012_() of 8 fits 52 / 11 ≈ 4.73 lines, so 5 lines return true.
        return this.field.m_239340_() > (double) (this.f_93619_ - this.m_240012_()) / this.lineHeight();
    }

    @Override
    protected double m_239725_() {
        // Each scroll step moves half a line, 5.5 px.
        return this.lineHeight() / 2.0d;
    }

    private void seekCursor(final double mouseX, final double mouseY) {
        var pointerX = mouseX - this.m_252754_() - this.m_239244_();
        // Adding m_239030_() turns the y position within the widget into a content y, so the line
        // index stays correct when the editor is scrolled.
        final var pointerY = mouseY - this.m_252907_() - this.m_239244_() + this.m_239030_();
        // Segments are drawn at their own scale while the field measures unscaled text, so the
        // drawn widths of the segments left of the click are traded for their field widths.
        final var line = this.field.lineView((int) (pointerY / this.lineHeight()));
        // Each segment left of the click swaps its drawn width for its unscaled field width. The
        // rest of pointerX is divided by the scale of the segment reached. Segments drawn 30 px at
        // scale 1.5 (20 px in the field) and 40 px at scale 1, with a click at 40, give 10 px left
        // in the second segment, so fieldX is 20 + 10 = 30.
        var fieldX = 0.0d;
        var scale = 1.0f;
        for (final var segment : this.formatting.segments(line.beginIndex(), line.endIndex())) {
            scale = NoteFormatting.scale(segment.style().fontSize());
            final var drawn = Math.round(this.font.m_92852_(segment.style().component(segment.text())) * scale);
            if (pointerX < drawn) {
                break;
            }
            pointerX -= drawn;
            fieldX += this.font.m_92895_(segment.text());
        }
        // The content y is rescaled from the 11 px lines to the font's f_43364_ line height before
        // the field uses it.
        this.field.m_239578_(fieldX + pointerX / scale, pointerY * this.font.f_43364_ / this.lineHeight());
    }

    private void scrollToCursor() {
        double amount = this.m_239030_();
        final var lineHeight = this.lineHeight();
        final var first = this.field.lineView((int) (amount / lineHeight));
        // If the cursor is at or before the start of the top visible line, the scroll puts line
        // m_239268_() at the top.
        if (this.field.m_239456_() <= first.beginIndex()) {
            amount = (double) this.field.m_239268_() * lineHeight;
        } else {
            final var last = this.field.lineView((int) ((amount + this.f_93619_) / lineHeight) - 1);
            if (this.field.m_239456_() > last.endIndex()) {
                amount = (double) this.field.m_239268_() * lineHeight - this.f_93619_
                    + lineHeight + this.m_240012_();
            }
        }
        this.m_240206_(amount);
    }

    private static int contrastPlaceholder(final int ink) {
        // Keeps the ink's RGB and sets alpha to 0x99, about 60 percent, so the placeholder reads
        // as fainter than the text.
        return (ink & 0x00FFFFFF) | 0x99000000;
    }

    private int lineHeight() {
        return 11;
    }

    private int drawRange(final GuiGraphics graphics, final int begin, final int end, final int x, final int y) {
        int cursorX = x;
        for (final var segment : this.formatting.segments(begin, end)) {
            final var text = segment.style().component(segment.text());
            final var scale = NoteFormatting.scale(segment.style().fontSize());
            // Each segment is drawn at the origin inside its own pushed and translated pose, so
            // its scale affects only that segment.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(cursorX, y, 0.0f);
            graphics.m_280168_().m_85841_(scale, scale, 1.0f);
            graphics.m_280614_(this.font, text, 0, 0, segment.style().textColor() | 0xFF000000, false);
            graphics.m_280168_().m_85849_();
            // Each segment's advance is rounded to whole pixels the same way measureRange and
            // seekCursor do, so highlights and clicks line up with the drawn text.
            cursorX += Math.round(this.font.m_92852_(text) * scale);
        }
        return cursorX;
    }

    private int measureRange(final int begin, final int end) {
        var width = 0;
        for (final var segment : this.formatting.segments(begin, end)) {
            width += Math.round(this.font.m_92852_(segment.style().component(segment.text()))
                * NoteFormatting.scale(segment.style().fontSize()));
        }
        return width;
    }

    private static int readableColor(final int background) {
        final var red = background >> 16 & 0xFF;
        final var green = background >> 8 & 0xFF;
        final var blue = background & 0xFF;
        // Weighted brightness times 1000: white gives 255 * 1000 = 255000, above 150000, so dark
        // text is used; black gives 0, so light text is used.
        final var luminance = red * 299 + green * 587 + blue * 114;
        return luminance > 150 * 1000 ? 0xFF2C2925 : 0xFFF7F3EA;
    }

    @FunctionalInterface
    interface SegmentProvider {
        List<NoteFormatting.Segment> segments(int begin, int end);
    }

    /**
     * A Selection from selection() always has start at or before end; empty means nothing is
     * selected.
     */
    record Selection(int start, int end) {
        boolean empty() {
            return this.start == this.end;
        }
    }

    private record Line(int beginIndex, int endIndex) {}

    /**
     * Exposes the field's line views, selection and indexed line as Line records holding begin and
     * end indexes.
     */
    private static final class NoteTextField extends MultilineTextField {
        NoteTextField(final Font font, final int width) {
            super(font, width);
        }

        List<Line> lines() {
            final var result = new ArrayList<Line>();
            for (final var view : this.m_239290_()) {
                result.add(new Line(view.f_238590_(), view.f_238654_()));
            }
            return result;
        }

        Line selected() {
            final var view = this.m_239982_();
            return new Line(view.f_238590_(), view.f_238654_());
        }

        Line lineView(final int index) {
            final var view = this.m_239144_(index);
            return new Line(view.f_238590_(), view.f_238654_());
        }
    }
}
