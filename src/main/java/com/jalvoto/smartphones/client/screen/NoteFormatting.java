/*
 * Converts between a note's stored form, a note-level style plus PhoneNoteSpan ranges, and a list
 * holding one CharStyle per character, and builds styled text components. stylesFor expands a note
 * into that per-character list, and spansFrom collapses such a list back into runs of equal style.
 * normalizeFont limits font names to the two in FONTS.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.data.PhoneNote;
import com.jalvoto.smartphones.data.PhoneNoteSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class NoteFormatting {
    /**
     * FONTS and FONT_KEYS are parallel: the same index names the font and its label key.
     */
    static final String[] FONTS = {"minecraft:default", "minecraft:uniform"};
    static final String[] FONT_KEYS = {"default", "uniform"};

    private NoteFormatting() {
    }

    static Component text(String value, String font, int color, boolean bold, boolean underlined) {
        // The colour is masked to its low 24 bits, dropping alpha, before it goes on the style.
        ResourceLocation fontId = ResourceLocation.parse(normalizeFont(font));
        return Component.m_237113_(value).m_130938_(style -> style.m_131150_(fontId)
                .m_178520_(color & 0xFFFFFF).m_131136_(bold).m_131162_(underlined));
    }

    static float scale(int size) {
        // Sizes 0 and 2 scale down and up; 1 and any other value give 1.0.
        return switch (size) {
            case 0 -> 0.85f;
            case 2 -> 1.20f;
            default -> 1.0f;
        };
    }

    static int percent(int size) {
        return switch (size) {
            case 0 -> 85;
            case 2 -> 120;
            default -> 100;
        };
    }

    static List<CharStyle> stylesFor(PhoneNote note) {
        CharStyle base = new CharStyle(note.textColor(), normalizeFont(note.font()),
                note.bold(), note.underlined(), note.fontSize());
        // Every character starts with the note-level style. Spans are then applied in order, so
        // later spans win where they overlap, and span bounds are clamped to the text.
        List<CharStyle> result = new ArrayList<>(Collections.nCopies(note.content().length(), base));
        for (PhoneNoteSpan span : note.spans()) {
            CharStyle style = new CharStyle(span.textColor(), normalizeFont(span.font()),
                    span.bold(), span.underlined(), span.fontSize());
            for (int i = Math.max(0, span.start()); i < Math.min(result.size(), span.end()); i++) {
                result.set(i, style);
            }
        }
        return result;
    }

    static List<PhoneNoteSpan> spansFrom(List<CharStyle> styles) {
        if (styles.isEmpty()) {
            return List.of();
        }
        List<PhoneNoteSpan> result = new ArrayList<>();
        int start = 0;
        CharStyle current = styles.get(0);
        // Run-length grouping: the styles A, A, B give spans [0,2) with A and [2,3) with B; an
        // empty list gives no spans.
        for (int i = 1; i <= styles.size(); i++) {
            if (i == styles.size() || !styles.get(i).equals(current)) {
                result.add(new PhoneNoteSpan(start, i, current.textColor(), current.font(),
                        current.bold(), current.underlined(), current.fontSize()));
                if (i < styles.size()) {
                    start = i;
                    current = styles.get(i);
                }
            }
        }
        return result;
    }

    static String normalizeFont(String font) {
        // Any value other than the uniform font, including null, becomes the default font.
        return "minecraft:uniform".equals(font) ? "minecraft:uniform" : "minecraft:default";
    }

    record CharStyle(int textColor, String font, boolean bold, boolean underlined, int fontSize) {
        Component component(String value) {
            return NoteFormatting.text(value, font, textColor, bold, underlined);
        }
    }

    record Segment(String text, CharStyle style) {
    }
}
