/*
 * Draws a sticky-note style button for a PhoneNote and passes that note to the given consumer when
 * pressed. Rendering stacks an offset shadow, the note body in its paper colour, a darker 10-pixel
 * corner square and an outline on hover. It then lays out the note text one character at a time
 * with per-character styles from NoteFormatting, wrapping and clipping inside the note. Draft
 * notes reserve a strip at the bottom for a translated label.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.data.PhoneNote;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class PostItButton extends PhoneAbstractButton {
    private final PhoneNote   note;
    private final Consumer<PhoneNote> action;

    PostItButton(int x, int y, int width, int height, PhoneNote note, Consumer<PhoneNote> action) {
        // Blank content gets a fixed placeholder as the button message, so the widget is never
        // left without text.
        super(x, y, width, height, Component.m_237113_(note.content().isBlank() ? "Nota vazia" : note.content()));
        this.note   = note;
        this.action = action;
    }

    @Override
    public void m_5691_() { action.accept(note); }

    @Override
    protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // ORing in the top byte makes the paper fully opaque, whatever alpha the stored colour
        // has.
        int paper = note.paperColor() | 0xFF000000;
        int shadow = 0x33000000;

        // Drop shadow
        graphics.m_280509_(m_252754_() + 3, m_252907_() + 4, m_252754_() + f_93618_ + 3, m_252907_() + f_93619_ + 4, shadow);
        // Note body
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, paper);
        // Corner fold, darker square at the top-right
        graphics.m_280509_(m_252754_() + f_93618_ - 10, m_252907_(), m_252754_() + f_93618_, m_252907_() + 10, darken(paper));
        // Hover highlight
        if (m_198029_()) {
            graphics.m_280637_(m_252754_() - 1, m_252907_() - 1, f_93618_ + 2, f_93619_ + 2, 0xFF5B6F64);
        }

        Font font = Minecraft.m_91087_().f_91062_;
        int textX = m_252754_() + 7;
        int textY = m_252907_() + 9;
        // Blank notes show a single ellipsis with one style built from the note's own fields,
        // because there are no per-character styles to look up.
        String content = note.content().isBlank() ? "…" : note.content();
        List<NoteFormatting.CharStyle> styles = note.content().isBlank()
                ? List.of(new NoteFormatting.CharStyle(note.textColor(), note.font(), note.bold(),
                note.underlined(), note.fontSize()))
                : NoteFormatting.stylesFor(note);
        for (int i = 0; i < content.length(); i++) {
            // Clamping the index means characters past the end of the style list reuse its last
            // style, so a short list cannot throw.
            NoteFormatting.CharStyle style = styles.get(Math.min(i, styles.size() - 1));
            String character = content.substring(i, i + 1);
            if (character.equals("\n")) {
                textX = m_252754_() + 7;
                textY += 11;
                continue;
            }
            Component formatted = style.component(character);
            float scale = NoteFormatting.scale(style.fontSize());
            // The width is scaled to match the drawn size and kept at least 1, so the cursor
            // always moves forward.
            int characterWidth = Math.max(1, Math.round(font.m_92852_(formatted) * scale));
            // Wrapping keeps a 7-pixel inner margin on both sides. A character that would cross
            // the right margin starts a new 11-pixel line.
            if (textX + characterWidth > m_252754_() + f_93618_ - 7) {
                textX = m_252754_() + 7;
                textY += 11;
            }
            // Drafts stop 23 pixels above the bottom instead of 12, leaving room for the 15-pixel
            // draft strip drawn afterwards.
            if (textY > m_252907_() + f_93619_ - (note.draft() ? 23 : 12)) break;
            // Each character is drawn at 0,0 inside its own position-and-scale transform, which is
            // undone straight after, so one character's size never shifts later ones.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(textX, textY, 0.0f);
            graphics.m_280168_().m_85841_(scale, scale, 1.0f);
            graphics.m_280614_(font, formatted, 0, 0, style.textColor() | 0xFF000000, false);
            graphics.m_280168_().m_85849_();
            textX += characterWidth;
        }
        if (note.draft()) {
            graphics.m_280509_(m_252754_(), m_252907_() + f_93619_ - 15, m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFFE08A36);
            Component label = Component.m_237115_("screen.jalvoto_smartphones.draft");
            graphics.m_280614_(
                    font, label,
                    m_252754_() + f_93618_ / 2 - font.m_92852_(label) / 2,
                    m_252907_() + f_93619_ - 12,
                    0xFF3B281A, false
            );
        }
    }

    /**
     * Scales each channel to 82% with truncation and forces full alpha. For example, 0xFFFFFFFF
     * becomes 0xFFD1D1D1, since 255 × 0.82 = 209.1 truncates to 209.
     */
    private static int darken(int color) {
        int r = (int) (((color >> 16) & 0xFF) * 0.82f);
        int g = (int) (((color >>  8) & 0xFF) * 0.82f);
        int b = (int) ((color        & 0xFF) * 0.82f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
