/*
 * Immutable styling run with start and end positions, text color, font, bold, underline and font
 * size, written to and read from NBT under matching keys.
 */
package com.jalvoto.smartphones.data;

import net.minecraft.nbt.CompoundTag;

public record PhoneNoteSpan(int start, int end, int textColor, String font, boolean bold, boolean underlined, int fontSize) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("start", start);
        tag.m_128405_("end", end);
        tag.m_128405_("textColor", textColor);
        tag.m_128359_("font", font);
        tag.m_128379_("bold", bold);
        tag.m_128379_("underlined", underlined);
        tag.m_128405_("fontSize", fontSize);
        return tag;
    }

    public static PhoneNoteSpan load(CompoundTag tag) {
        // Values are taken as stored, with no defaults or range checks, unlike PhoneNote.load,
        // which fills in font and size.
        return new PhoneNoteSpan(tag.m_128451_("start"), tag.m_128451_("end"), tag.m_128451_("textColor"),
                tag.m_128461_("font"), tag.m_128471_("bold"), tag.m_128471_("underlined"), tag.m_128451_("fontSize"));
    }
}
