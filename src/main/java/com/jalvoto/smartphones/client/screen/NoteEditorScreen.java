/*
 * Edits one phone note with per-character formatting and sends it to the server. The constructor
 * seeds the state from a given note or from defaults, and charStyles holds one CharStyle per
 * character of the text; onTextChanged keeps that list aligned with the edit box by diffing each
 * new value against the previous one. Every formatting control goes through applyStyle, which
 * either restyles the selected characters or stores a pending style for the next typed text. Save,
 * delete and leaving compare the live text, paper and spans with a committed snapshot, and a
 * polled revision counter in ClientPhoneState reports when the server has answered.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneNote;
import com.jalvoto.smartphones.data.PhoneNoteSpan;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.DeleteNotePayload;
import com.jalvoto.smartphones.network.payload.SaveNotesPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class NoteEditorScreen extends PhoneScreen {
    /**
     * Paper colours offered as swatches, each with full alpha; index 0 is the paper for a new
     * note.
     */
    private static final int[] PAPERS = {0xFFFFE082, 0xFFFFB7B2, 0xFFBDE7C3, 0xFFB9DDF5, 0xFFD8C4F1};
    /**
     * Text colours offered as swatches; index 0 is the default for a new note and the colour that
     * clear formatting restores.
     */
    private static final int[] TEXTS = {0xFF2B2723, 0xFFF8F5EE, 0xFFD94848, 0xFFF08A34, 0xFF2E9B55, 0xFF347BC5, 0xFF7952C7, 0xFFE35C9A};

    private final UUID noteId;
    /**
     * True when a note was passed in; it adds the delete button and lets a blank text still be
     * sent as a draft.
     */
    private final boolean existing;
    private final String initialContent;
    private int paperColor;
    private int textColor;
    private String fontName;
    private boolean bold;
    private boolean underlined;
    private int fontSize;
    /**
     * Null until the widget-building method runs, which is why saveDraftIfNeeded checks it first.
     */
    private CozyNoteEditBox editor;
    /**
     * One entry per character of lastEditorValue, where index i styles character i; onTextChanged
     * keeps the two the same length.
     */
    private final List<NoteFormatting.CharStyle> charStyles;
    /**
     * Text as of the last diff: the baseline for onTextChanged and the source text for segments.
     */
    private String lastEditorValue;
    /**
     * The committed fields are a snapshot taken at construction, save and delete;
     * saveDraftIfNeeded sends a draft only when the live state differs from them.
     */
    private String committedContent;
    private int committedPaperColor;
    private List<PhoneNoteSpan> committedSpans;
    private Button fontButton;
    private Button boldButton;
    private Button underlineButton;
    private Button sizeButton;
    private Button deleteButton;
    /**
     * Style picked while nothing is selected; the next inserted characters take it, and it is then
     * cleared.
     */
    private NoteFormatting.CharStyle pendingTypingStyle;
    private boolean confirmingDelete;
    /**
     * Revision current when a save or delete was sent; -1 means no request is awaiting a reply.
     */
    private long sentRevision = -1;
    /**
     * Tells the revision check whether the pending request was a delete (leave to the list) or a
     * save (show saved).
     */
    private boolean deleting;
    private Component status = Component.m_237119_();

    public NoteEditorScreen(PhoneNote note) {
        super(Component.m_237115_(note == null ? "screen.jalvoto_smartphones.new_note"
                : "screen.jalvoto_smartphones.edit_note"));
        this.noteId = note == null ? UUID.randomUUID() : note.id();
        this.existing = note != null;
        this.initialContent = note == null ? "" : note.content();
        this.paperColor = note == null ? PAPERS[0] : note.paperColor();
        this.textColor = note == null ? TEXTS[0] : note.textColor();
        this.fontName = note == null ? NoteFormatting.FONTS[0] : NoteFormatting.normalizeFont(note.font());
        this.bold = note != null && note.bold();
        this.underlined = note != null && note.underlined();
        this.fontSize = note == null ? 1 : note.fontSize();
        // Copied into an ArrayList because onTextChanged inserts and removes entries in place.
        this.charStyles = note == null ? new ArrayList<>() : new ArrayList<>(NoteFormatting.stylesFor(note));
        // The toolbar state is taken from the first character, so the buttons show how the text
        // begins rather than the note-level fields; an empty note keeps those fields.
        if (!charStyles.isEmpty()) {
            NoteFormatting.CharStyle firstStyle = charStyles.get(0);
            this.textColor = firstStyle.textColor();
            this.fontName = firstStyle.font();
            this.bold = firstStyle.bold();
            this.underlined = firstStyle.underlined();
            this.fontSize = firstStyle.fontSize();
        }
        // The snapshot starts equal to the loaded note, so leaving without edits sends nothing.
        this.lastEditorValue = initialContent;
        this.committedContent = initialContent;
        this.committedPaperColor = paperColor;
        commitFormatting();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                    leaveEditor();
                })
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // The editor gets suppliers and a segments callback rather than values, so it always reads
        // the current paper, text colour and styles.
        editor = new CozyNoteEditBox(this.f_96547_, phoneX + 16, phoneY + 68, phoneWidth - 32, 133,
                Component.m_237115_("screen.jalvoto_smartphones.notes_hint"),
                Component.m_237115_("app.jalvoto_smartphones.notes"),
                () -> paperColor, () -> textColor, this::segments);
        editor.setCharacterLimit(16384);
        // Restoring lastEditorValue keeps the text matched with charStyles when the widgets are
        // rebuilt.
        editor.setValue(lastEditorValue);
        editor.setValueListener(this::onTextChanged);
        m_142416_(editor);
        int paperSwatchX = phoneX + 18;
        for (int i = 0; i < PAPERS.length; i++) {
            int color = PAPERS[i];
            m_142416_(new ColorSwatchButton(paperSwatchX + i * 17, phoneY + 50, 12, color,
                    Component.m_237115_("screen.jalvoto_smartphones.paper_color"),
                    selected -> {
                        // Paper colour is note-wide and not part of charStyles; it only reaches
                        // the server on a save or a draft.
                        paperColor = selected;
                    },
                    () -> paperColor));
        }
        int swatch = phoneX + 18;
        for (int i = 0; i < TEXTS.length; i++) {
            int color = TEXTS[i];
            // Eight text swatches spaced 24 pixels apart, each showing the colour currently held
            // in textColor.
            m_142416_(new ColorSwatchButton(swatch + i * 24, phoneY + 241, 15, color,
                    Component.m_237115_("screen.jalvoto_smartphones.text_color"),
                    this::applyTextColor,
                    () -> textColor));
        }
        fontButton = m_142416_(PhoneButton.builder(fontLabel(), button -> cycleFont())
                .bounds(phoneX + 16, phoneY + 278, 74, 18).build());
        boldButton = m_142416_(PhoneButton.builder(boldLabel(), button -> {
                    toggleBold();
                    button.m_93666_(boldLabel());
                })
                .bounds(phoneX + 94, phoneY + 278, 24, 18).build());
        underlineButton = m_142416_(PhoneButton.builder(underlineLabel(), button -> {
                    toggleUnderline();
                    button.m_93666_(underlineLabel());
                })
                .bounds(phoneX + 122, phoneY + 278, 24, 18).build());
        m_142416_(PhoneButton.builder(Component.m_237113_("−"), button -> changeSize(-1))
                .bounds(phoneX + 150, phoneY + 278, 20, 18).build());
        // Clicking the size label resets the size to 1, shown as 100%.
        sizeButton = m_142416_(PhoneButton.builder(sizeLabel(), button -> resetSize())
                .bounds(phoneX + 174, phoneY + 278, 34, 18).build());
        m_142416_(PhoneButton.builder(Component.m_237113_("+"), button -> changeSize(1))
                .bounds(phoneX + 212, phoneY + 278, 20, 18).build());
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.clear_formatting"),
                        button -> clearFormatting())
                .bounds(phoneX + 16, phoneY + 300, 104, 18).build());

        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.save"),
                        button -> save())
                .bounds(phoneX + 16, phoneY + phoneHeight - 34, 94, 22).build());
        if (existing) {
            // The label follows confirmingDelete, so an armed confirmation keeps its label when
            // the widgets are rebuilt.
            deleteButton = m_142416_(PhoneButton.builder(Component.m_237115_(confirmingDelete
                            ? "screen.jalvoto_smartphones.confirm" : "screen.jalvoto_smartphones.delete"), button -> delete())
                    .bounds(phoneX + phoneWidth - 110, phoneY + phoneHeight - 34, 94, 22).build());
        }
    }

    private void save() {
        // The revision is recorded before sending, so any later revision seen by the polling
        // method marks the save as done.
        this.sentRevision = ClientPhoneState.revision();
        this.deleting = false;
        this.status = Component.m_237115_("screen.jalvoto_smartphones.saving");
        // Committing here means leaving right after a save sends no duplicate draft unless
        // something changed again.
        committedContent = editor.getValue();
        committedPaperColor = paperColor;
        commitFormatting();
        sendNote(false);
    }

    private void delete() {
        // With confirmBeforeDelete on, the first click only arms the confirmation and relabels the
        // button; the second click deletes. With it off, the first click deletes.
        if (ClientPhoneState.get().settings().confirmBeforeDelete() && !confirmingDelete) {
            confirmingDelete = true;
            status = Component.m_237115_("screen.jalvoto_smartphones.confirm_delete_note");
            deleteButton.m_93666_(Component.m_237115_("screen.jalvoto_smartphones.confirm"));
            return;
        }
        this.sentRevision = ClientPhoneState.revision();
        this.deleting = true;
        this.status = Component.m_237115_("screen.jalvoto_smartphones.deleting");
        // The snapshot is committed so that leaving while the delete is pending does not also send
        // a draft for this note.
        committedContent = editor.getValue();
        committedPaperColor = paperColor;
        commitFormatting();
        PacketDistributor.sendToServer(new DeleteNotePayload(noteId));
    }

    private void leaveEditor() {
        saveDraftIfNeeded();
        this.f_96541_.m_91152_(new NotesScreen());
    }

    private void saveDraftIfNeeded() {
        if (editor == null) {
            return;
        }
        // Toolbar fields are not compared directly: a pending style with no text typed changes no
        // span, so on its own it doesn't count as a change.
        boolean changed = !editor.getValue().equals(committedContent) || paperColor != committedPaperColor
                || !NoteFormatting.spansFrom(charStyles).equals(committedSpans);
        // A new note is only sent if it has non-blank text; an existing note is sent even when
        // emptied.
        if (changed && (existing || !editor.getValue().isBlank())) {
            sendNote(true);
        }
    }

    private void sendNote(boolean draft) {
        // The toolbar fields go as the note-level style, and the per-character detail travels in
        // the spans.
        PacketDistributor.sendToServer(new SaveNotesPayload(noteId, editor.getValue(),
                paperColor, textColor, draft, fontName, bold, underlined, fontSize, NoteFormatting.spansFrom(charStyles)));
    }

    private void commitFormatting() {
        committedSpans = NoteFormatting.spansFrom(charStyles);
    }

    private void cycleFont() {
        NoteFormatting.CharStyle selected = selectedStyle();
        if (selected == null) {
            return;
        }
        // indexOf gives -1 for a font not in FONTS; Math.max turns that into 0, so it moves on to
        // FONTS[1]. Otherwise the index wraps: default (0) goes to uniform (1), and uniform (1)
        // goes back to 0.
        int index = java.util.Arrays.asList(NoteFormatting.FONTS).indexOf(selected.font());
        String next = NoteFormatting.FONTS[(Math.max(0, index) + 1) % NoteFormatting.FONTS.length];
        applyStyle(style -> new NoteFormatting.CharStyle(style.textColor(), next, style.bold(), style.underlined(),
                style.fontSize()));
    }

    private void changeSize(int direction) {
        NoteFormatting.CharStyle selected = selectedStyle();
        if (selected == null) {
            return;
        }
        // The new size comes from the first selected character and is clamped to 0..2, so size 2
        // plus 1 stays 2; that one value is then applied to the whole selection.
        int next = Math.max(0, Math.min(2, selected.fontSize() + direction));
        applyStyle(style -> new NoteFormatting.CharStyle(style.textColor(), style.font(), style.bold(),
                style.underlined(), next));
    }

    private void resetSize() {
        applyStyle(style -> new NoteFormatting.CharStyle(style.textColor(), style.font(), style.bold(),
                style.underlined(), 1));
    }

    private void applyTextColor(int color) {
        applyStyle(style -> new NoteFormatting.CharStyle(color, style.font(), style.bold(), style.underlined(), style.fontSize()));
    }

    private void toggleBold() {
        NoteFormatting.CharStyle selected = selectedStyle();
        if (selected == null) {
            return;
        }
        // The flipped value comes from the first selected character and is applied to every
        // selected character, so a mixed selection ends up all bold or all plain.
        boolean next = !selected.bold();
        applyStyle(style -> new NoteFormatting.CharStyle(style.textColor(), style.font(), next, style.underlined(), style.fontSize()));
    }

    private void toggleUnderline() {
        NoteFormatting.CharStyle selected = selectedStyle();
        if (selected == null) {
            return;
        }
        boolean next = !selected.underlined();
        applyStyle(style -> new NoteFormatting.CharStyle(style.textColor(), style.font(), style.bold(), next, style.fontSize()));
    }

    private NoteFormatting.CharStyle selectedStyle() {
        CozyNoteEditBox.Selection selection = editor.selection();
        // With a selection, this returns the style of its first character when it lies inside
        // charStyles; otherwise it returns the toolbar state.
        if (!selection.empty() && selection.start() < charStyles.size()) {
            return charStyles.get(selection.start());
        }
        return new NoteFormatting.CharStyle(textColor, fontName, bold, underlined, fontSize);
    }

    private void applyStyle(UnaryOperator<NoteFormatting.CharStyle> operation) {
        CozyNoteEditBox.Selection selection = editor.selection();
        // With no selection, the text is left untouched: the result becomes the pending style for
        // typing, and the toolbar shows it.
        if (selection.empty()) {
            NoteFormatting.CharStyle next = operation.apply(selectedStyle());
            pendingTypingStyle = next;
            adoptStyle(next);
            status = Component.m_237115_("screen.jalvoto_smartphones.format_next_text");
            return;
        }
        // The loop stops at charStyles.size(), so a selection reaching past the tracked characters
        // changes only those that exist.
        for (int i = selection.start(); i < Math.min(selection.end(), charStyles.size()); i++) {
            charStyles.set(i, operation.apply(charStyles.get(i)));
        }
        // Afterwards the toolbar follows the first selected character.
        NoteFormatting.CharStyle active = charStyles.get(selection.start());
        adoptStyle(active);
        status = Component.m_237119_();
    }

    private void adoptStyle(NoteFormatting.CharStyle active) {
        textColor = active.textColor();
        fontName = active.font();
        bold = active.bold();
        underlined = active.underlined();
        fontSize = active.fontSize();
        if (fontButton != null) {
            fontButton.m_93666_(fontLabel());
        }
        if (boldButton != null) {
            boldButton.m_93666_(boldLabel());
        }
        if (underlineButton != null) {
            underlineButton.m_93666_(underlineLabel());
        }
        if (sizeButton != null) {
            sizeButton.m_93666_(sizeLabel());
        }
    }

    private void onTextChanged(String value) {
        // Find the changed region via common prefix and suffix so per-character styles stay aligned.
        String old = lastEditorValue;
        // Counts leading characters the old and new text share.
        int prefix = 0;
        while (prefix < old.length() && prefix < value.length() && old.charAt(prefix) == value.charAt(prefix)) {
            prefix++;
        }
        int suffix = 0;
        // The suffix is capped at each string's length minus the prefix, so the two never overlap.
        // Example: old "aaa" and new "aa" give prefix 2 and suffix 0, so [2,3) is removed and
        // nothing is inserted.
        while (suffix < old.length() - prefix && suffix < value.length() - prefix
                && old.charAt(old.length() - 1 - suffix) == value.charAt(value.length() - 1 - suffix)) {
            suffix++;
        }
        // Inserted characters take the pending style first, else the style of the first replaced
        // or following character, else the one before it, else the toolbar state.
        NoteFormatting.CharStyle inherited = pendingTypingStyle != null ? pendingTypingStyle
                : prefix < charStyles.size() ? charStyles.get(prefix)
                : prefix > 0 && prefix - 1 < charStyles.size() ? charStyles.get(prefix - 1)
                : new NoteFormatting.CharStyle(textColor, fontName, bold, underlined, fontSize);
        // Removes the styles of the replaced range. Example: old "abcd" and new "abXcd" give
        // prefix 2, suffix 2 and removeEnd 2, so nothing is removed and one style is inserted at
        // index 2.
        int removeEnd = Math.min(charStyles.size(), old.length() - suffix);
        if (prefix < removeEnd) {
            charStyles.subList(prefix, removeEnd).clear();
        }
        int inserted = value.length() - prefix - suffix;
        for (int i = 0; i < inserted; i++) {
            charStyles.add(prefix + i, inherited);
        }
        // The pending style is dropped only once text is inserted, so a pure deletion keeps it for
        // the next typing.
        if (inserted > 0) {
            pendingTypingStyle = null;
        }
        lastEditorValue = value;
    }

    private void clearFormatting() {
        // Resets to TEXTS[0], the first font, no bold or underline, and size 1; with no selection
        // this becomes the pending typing style.
        applyStyle(style -> new NoteFormatting.CharStyle(
                TEXTS[0], NoteFormatting.FONTS[0], false, false, 1));
    }

    private List<NoteFormatting.Segment> segments(int begin, int end) {
        // The requested range is clamped into the current text; an empty result range returns an
        // empty list.
        int safeStart = Math.max(0, Math.min(begin, lastEditorValue.length()));
        int safeEnd = Math.max(safeStart, Math.min(end, lastEditorValue.length()));
        if (safeStart == safeEnd) {
            return List.of();
        }
        List<NoteFormatting.Segment> result = new ArrayList<>();
        int start = safeStart;
        NoteFormatting.CharStyle current = charStyles.get(start);
        // Groups consecutive characters with equal styles into one segment; for styles A, A, B
        // over "hey" with range 0..3, this gives "he" with A and "y" with B.
        for (int i = start + 1; i <= safeEnd; i++) {
            if (i == safeEnd || !charStyles.get(i).equals(current)) {
                result.add(new NoteFormatting.Segment(lastEditorValue.substring(start, i), current));
                if (i < safeEnd) {
                    start = i;
                    current = charStyles.get(i);
                }
            }
        }
        return result;
    }

    private Component fontLabel() {
        // FONT_KEYS is parallel to FONTS by index; an unknown font falls back to index 0.
        int index = Math.max(0, java.util.Arrays.asList(NoteFormatting.FONTS).indexOf(fontName));
        return Component.m_237115_("screen.jalvoto_smartphones.font." + NoteFormatting.FONT_KEYS[index]);
    }

    private Component boldLabel() {
        return Component.m_237113_(bold ? "B•" : "B").m_130938_(style -> style.m_131136_(true));
    }

    private Component underlineLabel() {
        return Component.m_237113_(underlined ? "U•" : "U").m_130938_(style -> style.m_131162_(true));
    }

    private Component sizeLabel() {
        // For example, size 0 shows "85%".
        return Component.m_237113_(NoteFormatting.percent(fontSize) + "%");
    }

    @Override
    public void m_7379_() {
        // Any unsent change goes out as a draft before the superclass call.
        saveDraftIfNeeded();
        super.m_7379_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Any revision higher than the one recorded at send time counts as the reply; resetting to
        // -1 makes this fire only once per request.
        if (sentRevision >= 0 && ClientPhoneState.revision() > sentRevision) {
            sentRevision = -1;
            if (deleting) {
                this.f_96541_.m_91152_(new NotesScreen());
            } else {
                this.status = Component.m_237115_("screen.jalvoto_smartphones.saved");
            }
        }
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        // The paper colour is given full alpha by OR-ing 0xFF000000, whatever alpha it carried.
        graphics.m_280509_(phoneX + 10, phoneY + 46, phoneX + phoneWidth - 10,
                phoneY + 218, paperColor | 0xFF000000);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        int labelColor = contentTextColor();
        graphics.m_280614_(this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.text_color"),
                phoneX + 18, phoneY + 230, labelColor, false);
        graphics.m_280614_(this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.text_format"),
                phoneX + 18, phoneY + 264, labelColor, false);
        // The status line is drawn only when non-empty, clipped to the width left beside the
        // clear-formatting button.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawClippedString(graphics, this.f_96547_, status,
                    phoneX + 126, phoneY + 305, phoneWidth - 142,
                    isDarkTheme() ? 0xFF9FC0AE : 0xFF4E695A);
        }
    }
}
