// Stand-in for the Minecraft/Forge host (stubs/): the text model behind a multi-line editor: value,
// character limit, cursor and selection, lines word-wrapped to a pixel width, editing keys.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.SharedConstants;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class MultilineTextField {
    /** No limit. */
    public static final int f_238558_ = Integer.MAX_VALUE;

    private static final int KEY_A = 65;
    private static final int KEY_ENTER = 257;
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_DOWN = 264;
    private static final int KEY_UP = 265;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;
    private static final int KEY_KP_ENTER = 335;

    private final Font font;
    private final int width;
    private final List<StringView> displayLines = new ArrayList<>();
    private String value = "";
    private int cursor;
    private int selectCursor;
    private boolean selecting;
    private int characterLimit = f_238558_;
    private Consumer<String> valueListener = value -> { };
    private Runnable cursorListener = () -> { };

    public MultilineTextField(Font font, int width) {
        this.font = font;
        this.width = width;
        reflow();
    }

    /** characterLimit */
    public int m_239390_() {
        return characterLimit;
    }

    /** setCharacterLimit: negative means no limit; a longer value is cut */
    public void m_240162_(int limit) {
        // A negative limit means no limit in this stub, unlike Minecraft, which throws
        // IllegalArgumentException for a negative character limit.
        characterLimit = limit < 0 ? f_238558_ : limit;
        if (value.length() > characterLimit) {
            m_239677_(value);
        }
    }

    /** hasCharacterLimit */
    public boolean m_239629_() {
        return characterLimit != f_238558_;
    }

    /** setValueListener */
    public void m_239919_(Consumer<String> listener) {
        this.valueListener = listener;
    }

    /** setCursorListener */
    public void m_239257_(Runnable listener) {
        this.cursorListener = listener;
    }

    /** setValue: cut to the limit, cursor to the end, no selection */
    public void m_239677_(String text) {
        value = truncate(text);
        cursor = value.length();
        selectCursor = cursor;
        changed();
    }

    /** value */
    public String m_239618_() {
        return value;
    }

    /** insertText: replaces the selection with the allowed characters (and line breaks) of text */
    public void m_240015_(String text) {
        if (text.isEmpty() && !m_239344_()) {
            return;
        }
        StringBuilder allowed = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || SharedConstants.m_136188_(c)) {
                allowed.append(c);
            }
        }
        int start = Math.min(cursor, selectCursor);
        int end = Math.max(cursor, selectCursor);
        int room = characterLimit - value.length() + (end - start);
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        value = new StringBuilder(value).replace(start, end, inserted).toString();
        cursor = start + inserted.length();
        selectCursor = cursor;
        changed();
    }

    /** setSelecting: while true, cursor moves extend the selection */
    public void m_239950_(boolean selecting) {
        this.selecting = selecting;
    }

    /** cursor */
    public int m_239456_() {
        return cursor;
    }

    /** hasSelection */
    public boolean m_239344_() {
        return selectCursor != cursor;
    }

    /** getSelected: the selection as a begin/end view (ordered) */
    public StringView m_239982_() {
        return new StringView(Math.min(selectCursor, cursor), Math.max(selectCursor, cursor));
    }

    /** getLineCount */
    public int m_239340_() {
        return displayLines.size();
    }

    /** getLineAtCursor */
    public int m_239268_() {
        for (int i = 0; i < displayLines.size(); i++) {
            StringView line = displayLines.get(i);
            if (cursor >= line.f_238590_() && cursor <= line.f_238654_()) {
                return i;
            }
        }
        return displayLines.size() - 1;
    }

    /** getLineView, index clamped to the lines there are */
    public StringView m_239144_(int index) {
        return displayLines.get(Math.max(0, Math.min(displayLines.size() - 1, index)));
    }

    /** iterateLines */
    public Iterable<StringView> m_239290_() {
        return List.copyOf(displayLines);
    }

    /** seekCursorToPoint: x, y in pixels from the text's top left, one line per font line height */
    public void m_239578_(double x, double y) {
        StringView line = m_239144_((int) Math.floor(y / font.f_43364_));
        String text = value.substring(line.f_238590_(), line.f_238654_());
        moveCursor(line.f_238590_() + font.m_92834_(text, (int) Math.floor(x)).length());
    }

    /**
     * keyPressed: Ctrl+A, arrows, Home/End (of the line), Backspace/Delete and Enter; Shift extends
     * the selection.
     */
    public boolean m_239711_(int keyCode) {
        selecting = Screen.m_96638_();
        // Ctrl+A is the only shortcut here; Minecraft's MultilineTextField also copies, pastes and
        // cuts with Ctrl+C, V and X, and moves by whole words with Ctrl and the arrows, which this
        // stub leaves to the default false return.
        if (keyCode == KEY_A && Screen.m_96637_()) {
            selectCursor = 0;
            cursor = value.length();
            cursorListener.run();
            return true;
        }
        switch (keyCode) {
            case KEY_LEFT -> moveCursor(cursor - 1);
            case KEY_RIGHT -> moveCursor(cursor + 1);
            case KEY_UP -> moveCursorLine(-1);
            case KEY_DOWN -> moveCursorLine(1);
            case KEY_HOME -> moveCursor(m_239144_(m_239268_()).f_238590_());
            case KEY_END -> moveCursor(m_239144_(m_239268_()).f_238654_());
            case KEY_BACKSPACE -> deleteText(-1);
            case KEY_DELETE -> deleteText(1);
            case KEY_ENTER, KEY_KP_ENTER -> m_240015_("\n");
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A line-relative point of view on the value: chars begin (inclusive) to end (exclusive). */
    public record StringView(int f_238590_, int f_238654_) {
    }

    private void deleteText(int direction) {
        if (m_239344_()) {
            m_240015_("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursor + direction));
        int start = Math.min(cursor, target);
        int end = Math.max(cursor, target);
        if (start == end) {
            return;
        }
        value = value.substring(0, start) + value.substring(end);
        cursor = start;
        selectCursor = cursor;
        changed();
    }

    private void moveCursor(int position) {
        cursor = Math.max(0, Math.min(value.length(), position));
        if (!selecting) {
            selectCursor = cursor;
        }
        cursorListener.run();
    }

    /** Same horizontal pixel offset on the line above (-1) or below (1). */
    private void moveCursorLine(int offset) {
        int index = m_239268_();
        StringView line = m_239144_(index);
        int x = font.m_92895_(value.substring(line.f_238590_(), cursor));
        int target = index + offset;
        if (target < 0) {
            moveCursor(0);
            return;
        }
        if (target >= displayLines.size()) {
            moveCursor(value.length());
            return;
        }
        StringView next = displayLines.get(target);
        String text = value.substring(next.f_238590_(), next.f_238654_());
        moveCursor(next.f_238590_() + font.m_92834_(text, x).length());
    }

    private String truncate(String text) {
        return text.length() > characterLimit ? text.substring(0, characterLimit) : text;
    }

    private void changed() {
        reflow();
        valueListener.accept(value);
        cursorListener.run();
    }

    /**
     * Rebuilds the display lines: a break at each '\n'; else after the last space that fits the
     * width (the space stays at the end of its line), or mid-word when a word alone is too wide.
     */
    private void reflow() {
        displayLines.clear();
        int lineStart = 0;
        while (true) {
            int newline = value.indexOf('\n', lineStart);
            int paragraphEnd = newline < 0 ? value.length() : newline;
            int start = lineStart;
            while (true) {
                int end = start;
                int lineWidth = 0;
                int lastSpace = -1;
                while (end < paragraphEnd) {
                    int w = font.charWidth(value.charAt(end));
                    if (lineWidth + w > width && end > start) {
                        break;
                    }
                    if (value.charAt(end) == ' ') {
                        lastSpace = end;
                    }
                    lineWidth += w;
                    end++;
                }
                if (end >= paragraphEnd) {
                    displayLines.add(new StringView(start, paragraphEnd));
                    break;
                }
                int breakAt = value.charAt(end) == ' ' ? end + 1 : lastSpace > start ? lastSpace + 1 : end;
                displayLines.add(new StringView(start, breakAt));
                start = breakAt;
            }
            if (newline < 0) {
                break;
            }
            lineStart = newline + 1;
        }
    }
}
