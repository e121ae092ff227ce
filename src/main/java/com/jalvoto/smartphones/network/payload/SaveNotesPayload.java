/*
 * Carries a full note: its text, page and text colors, draft flag, base font settings and a list
 * of PhoneNoteSpan formatting ranges. The writer emits the fixed fields, then the span count, then
 * seven fields per span. The reader mirrors that sequence, checks the count before allocating, and
 * builds the record, whose compact constructor copies the span list.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.data.PhoneNoteSpan;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveNotesPayload(
        UUID id,
        String content,
        int paperColor,
        int textColor,
        boolean draft,
        String font,
        boolean bold,
        boolean underlined,
        int fontSize,
        List<PhoneNoteSpan> spans) implements PhonePayload {
    public SaveNotesPayload {
        // List.copyOf returns an unmodifiable list and throws NullPointerException if spans or any
        // element is null, so the record never holds a list the caller can still change.
        spans = List.copyOf(spans);
    }

    public static final Type<SaveNotesPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_notes"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveNotesPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130077_(value.id());
                buffer.m_130072_(value.content(), 16384);
                buffer.writeInt(value.paperColor());
                buffer.writeInt(value.textColor());
                buffer.writeBoolean(value.draft());
                buffer.m_130072_(value.font(), 64);
                buffer.writeBoolean(value.bold());
                buffer.writeBoolean(value.underlined());
                buffer.m_130130_(value.fontSize());
                // The count goes before the spans so the reader knows how many seven-field groups
                // follow; for example two spans are written as 2 followed by 14 values.
                buffer.m_130130_(value.spans().size());
                for (PhoneNoteSpan span : value.spans()) {
                    buffer.m_130130_(span.start());
                    buffer.m_130130_(span.end());
                    buffer.writeInt(span.textColor());
                    buffer.m_130072_(span.font(), 64);
                    buffer.writeBoolean(span.bold());
                    buffer.writeBoolean(span.underlined());
                    buffer.m_130130_(span.fontSize());
                }
            },
            buffer -> {
                UUID id = buffer.m_130259_();
                String content = buffer.m_130136_(16384);
                int paperColor = buffer.readInt();
                int textColor = buffer.readInt();
                boolean draft = buffer.readBoolean();
                String font = buffer.m_130136_(64);
                boolean bold = buffer.readBoolean();
                boolean underlined = buffer.readBoolean();
                int fontSize = buffer.m_130242_();
                int count = buffer.m_130242_();
                // The count is checked against the range 0 to 2048 before it sizes the ArrayList,
                // so a bad count cannot make the reader allocate a huge list or loop for long;
                // outside that range decoding stops with IllegalArgumentException.
                if (count < 0 || count > 2048) {
                    throw new IllegalArgumentException("Invalid note formatting span count: " + count);
                }
                List<PhoneNoteSpan> spans = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // Arguments are evaluated left to right, matching the writer's start, end,
                    // textColor, font, bold, underlined, fontSize order.
                    spans.add(new PhoneNoteSpan(
                            buffer.m_130242_(), buffer.m_130242_(), buffer.readInt(),
                            buffer.m_130136_(64), buffer.readBoolean(), buffer.readBoolean(), buffer.m_130242_()));
                }
                return new SaveNotesPayload(id, content, paperColor, textColor, draft, font, bold, underlined, fontSize, spans);
            });

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
