/*
 * Shows the player's notes from ClientPhoneState as a paged grid of note buttons, two columns and
 * up to three rows per page. A + button opens the editor for a new note, clicking a note opens it
 * for editing, and arrow buttons move between pages. The screen records the state revision when it
 * builds its widgets and replaces itself with a fresh screen on the same page whenever that
 * revision changes.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneNote;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class NotesScreen extends PhoneScreen {
    /**
     * Six notes per page, laid out as three rows of two.
     */
    private static final int NOTES_PER_PAGE = 6;
    private final int page;
    private long displayedRevision;

    public NotesScreen() {
        this(0);
    }

    private NotesScreen(int page) {
        super(Component.m_237115_("app.jalvoto_smartphones.notes"));
        // A negative page is clamped to 0.
        this.page = Math.max(0, page);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The revision is recorded before the notes are read, so a change that arrives afterwards
        // still triggers a rebuild.
        this.displayedRevision = ClientPhoneState.revision();
        addBackButton();
        m_142416_(PhoneButton.builder(Component.m_237113_("+"), button ->
                        this.f_96541_.m_91152_(new NoteEditorScreen(null)))
                .bounds(phoneX + phoneWidth - 34, appBarButtonY(), 24, 20).build());
        List<PhoneNote> notes = ClientPhoneState.get().notes();
        // Start is clamped to the list size, so a page past the end shows an empty grid; with 7
        // notes, page 1 covers index 6 to 7.
        int start = Math.min(page * NOTES_PER_PAGE, notes.size());
        int end = Math.min(start + NOTES_PER_PAGE, notes.size());
        int index = 0;
        for (PhoneNote note : notes.subList(start, end)) {
            // Two cards plus three 14-pixel margins fill the width: 14 + w + 14 + w + 14 = 42 +
            // 2w.
            int cardWidth = (phoneWidth - 42) / 2;
            int x = phoneX + 14 + (index % 2) * (cardWidth + 14);
            // Rows are 88 pixels apart for cards 74 pixels tall.
            int y = phoneY + 52 + (index / 2) * 88;
            m_142416_(new PostItButton(x, y, cardWidth, 74, note,
                    selected -> this.f_96541_.m_91152_(new NoteEditorScreen(selected))));
            index++;
        }
        // Ceiling division with a minimum of 1 page: 0 notes give 1 page, 12 give 2 and 13 give 3.
        int pages = Math.max(1, (notes.size() + NOTES_PER_PAGE - 1) / NOTES_PER_PAGE);
        if (page > 0) {
            m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                            button -> this.f_96541_.m_91152_(new NotesScreen(page - 1)))
                    .bounds(phoneX + 14, phoneY + phoneHeight - 28, 28, 18).build());
        }
        if (page + 1 < pages) {
            m_142416_(PhoneButton.builder(Component.m_237113_("›"),
                            button -> this.f_96541_.m_91152_(new NotesScreen(page + 1)))
                    .bounds(phoneX + phoneWidth - 42, phoneY + phoneHeight - 28, 28, 18).build());
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Any revision change, in either direction, rebuilds the screen on the same page.
        if (ClientPhoneState.revision() != displayedRevision) {
            this.f_96541_.m_91152_(new NotesScreen(page));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);

        if (ClientPhoneState.get().notes().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.notes_empty"),
                    phoneX + phoneWidth / 2, phoneY + 105, contentTextColor());
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.notes_empty_hint"),
                    phoneX + phoneWidth / 2, phoneY + 123, secondaryTextColor());
        }
        // The page count is recomputed from the current notes on each draw, and the indicator
        // appears only when there is more than one page.
        int pages = Math.max(1, (ClientPhoneState.get().notes().size() + NOTES_PER_PAGE - 1) / NOTES_PER_PAGE);
        if (pages > 1) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, (page + 1) + " / " + pages,
                    phoneX + phoneWidth / 2, phoneY + phoneHeight - 23, contentTextColor());
        }
    }
}
