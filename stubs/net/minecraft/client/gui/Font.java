// Stand-in for the Minecraft/Forge host (stubs/): a font with fixed per-character metrics (6 px per
// glyph including spacing, a few narrow glyphs, space 4 px, line height 9) and real measuring,
// clipping and word wrapping. Styles (bold etc.) do not change widths here.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** lineHeight */
    public final int f_43364_ = 9;

    public Font() {
    }

    /** Plain: advance of one code point in pixels. */
    public int charWidth(int codePoint) {
        if (codePoint < 32) {
            return 0;
        }
        switch (codePoint) {
            case '!', '\'', ',', '.', ':', ';', 'i', '|':
                return 2;
            case '`', 'l':
                return 3;
            case ' ', '"', 'I', '[', ']', 't':
                return 4;
            case '(', ')', '*', '<', '>', 'f', 'k', '{', '}':
                return 5;
            case '@', '~':
                return 7;
            default:
                return 6;
        }
    }

    /** width(String) */
    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            // A section sign and the format code after it are measured here as ordinary 6 px
            // glyphs. The game's font skips both, so they have zero width.
            int codePoint = text.codePointAt(i);
            width += charWidth(codePoint);
            i += Character.charCount(codePoint);
        }
        return width;
    }

    /** width(FormattedText) */
    public int m_92852_(FormattedText text) {
        return m_92895_(plainText(text));
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(plainText(text));
    }

    /** plainSubstrByWidth: the longest prefix no wider than maxWidth */
    public String m_92834_(String text, int maxWidth) {
        // As with width, format codes count as visible glyphs here, so the prefix can be shorter
        // than the game would give for text that holds them.
        return text.substring(0, fittingLength(text, 0, maxWidth));
    }

    /** split: word-wrapped lines of at most maxWidth (a single over-long word is broken) */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(plainText(text), maxWidth)) {
            lines.add(sequence(line));
        }
        return lines;
    }

    /**
     * Plain: word wrap. Lines break at '\n', else after the last space that fits (the space is
     * dropped); a word wider than the line is cut where it stops fitting. Empty text gives no lines.
     */
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return lines;
        }
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            if (paragraph.isEmpty()) {
                lines.add("");
                continue;
            }
            while (start < paragraph.length()) {
                int end = start + fittingLength(paragraph, start, maxWidth);
                if (end >= paragraph.length()) {
                    lines.add(paragraph.substring(start));
                    break;
                }
                if (end == start) {
                    // Not even one glyph fits: take one anyway so wrapping always advances.
                    end = paragraph.offsetByCodePoints(start, 1);
                    lines.add(paragraph.substring(start, end));
                    start = end;
                    continue;
                }
                if (paragraph.charAt(end) == ' ') {
                    lines.add(paragraph.substring(start, end));
                    start = end + 1;
                    continue;
                }
                int space = paragraph.lastIndexOf(' ', end - 1);
                if (space > start) {
                    lines.add(paragraph.substring(start, space));
                    start = space + 1;
                } else {
                    lines.add(paragraph.substring(start, end));
                    start = end;
                }
            }
        }
        return lines;
    }

    /** Number of chars from start that fit in maxWidth (whole code points only). */
    private int fittingLength(String text, int start, int maxWidth) {
        int width = 0;
        int i = start;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            int next = width + charWidth(codePoint);
            if (next > maxWidth) {
                break;
            }
            width = next;
            i += Character.charCount(codePoint);
        }
        return i - start;
    }

    // ---- text conversions (the text types belong to the core part of the stand-in) ----

    /** Plain: the unstyled characters of a formatted text. */
    public static String plainText(FormattedText text) {
        return text == null ? "" : text.getString();
    }

    /** Plain: the unstyled characters of a char sequence. */
    public static String plainText(FormattedCharSequence sequence) {
        return sequence == null ? "" : sequence.getString();
    }

    /** Plain: a char sequence holding the given characters, unstyled. */
    public static FormattedCharSequence sequence(String text) {
        return Component.m_237113_(text).m_7532_();
    }
}
