/*
 * Immutable note with content, colors, font styling and a list of styled spans, saved to and
 * loaded from NBT with defaults filled in for a missing font or font size.
 */
package com.jalvoto.smartphones.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public record PhoneNote(UUID id, String content, int paperColor, int textColor, long updatedAt, boolean draft,
                        String font, boolean bold, boolean underlined, int fontSize, List<PhoneNoteSpan> spans) {
    public PhoneNote {
        // List.copyOf makes the span list unmodifiable and detaches it from the caller's list.
        spans = List.copyOf(spans);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128359_("content", content);
        tag.m_128405_("paperColor", paperColor);
        tag.m_128405_("textColor", textColor);
        tag.m_128356_("updatedAt", updatedAt);
        tag.m_128379_("draft", draft);
        tag.m_128359_("font", font);
        tag.m_128379_("bold", bold);
        tag.m_128379_("underlined", underlined);
        tag.m_128405_("fontSize", fontSize);
        ListTag spanList = new ListTag();
        // Each span is written as its own compound through PhoneNoteSpan.save, in list order.
        spans.forEach(span -> spanList.add(span.save()));
        tag.m_128365_("spans", spanList);
        return tag;
    }

    public static PhoneNote load(CompoundTag tag) {
        String font = tag.m_128461_("font");
        // A blank stored font falls back to "minecraft:default".
        if (font.isBlank()) font = "minecraft:default";
        // Font size defaults to 1 only when the key is absent; a stored value is kept as is, even
        // 0.
        int fontSize = tag.m_128441_("fontSize") ? tag.m_128451_("fontSize") : 1;
        List<PhoneNoteSpan> spans = new ArrayList<>();
        tag.m_128437_("spans", 10).forEach(value -> spans.add(PhoneNoteSpan.load((CompoundTag) value)));
        return new PhoneNote(tag.m_128342_("id"), tag.m_128461_("content"), tag.m_128451_("paperColor"),
                tag.m_128451_("textColor"), tag.m_128454_("updatedAt"), tag.m_128471_("draft"),
                font, tag.m_128471_("bold"), tag.m_128471_("underlined"), fontSize, spans);
    }
}
