// Stand-in for the Minecraft/Forge host (stubs/): a one-line text field with real editing (value,
// cursor, selection, max length, filter, formatter, hint, responder) driven by typed characters and
// the editing keys while focused.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.SharedConstants;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget implements Renderable {
    private static final int KEY_A = 65;
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    // First visible character, so the cursor stays in view when the text is wider than the box.
    private int displayPos;
    private int cursorPos;
    // Other end of the selection; equal to cursorPos when nothing is selected.
    private int highlightPos;
    private Predicate<String> filter = Objects::nonNull;
    private BiFunction<String, Integer, FormattedCharSequence> formatter = (text, start) -> Font.sequence(text);
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setResponder: called with the new value after every change */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFormatter: turns the visible text (and its start index) into what is drawn */
    public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    /** setValue: rejected when the filter refuses it; cut to the max length; cursor to the end */
    public void m_94144_(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length(), false);
        onValueChange();
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** getHighlighted: the selected text */
    public String m_94173_() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    /** insertText: replaces the selection with the allowed characters of text, as room allows */
    public void m_94164_(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        StringBuilder allowed = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (SharedConstants.m_136188_(c)) {
                allowed.append(c);
            }
        }
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        String changed = new StringBuilder(value).replace(start, end, inserted).toString();
        if (!filter.test(changed)) {
            return;
        }
        value = changed;
        moveCursorTo(start + inserted.length(), false);
        onValueChange();
    }

    /** getCursorPosition */
    public int m_94207_() {
        return cursorPos;
    }

    /** moveCursorTo (extends the selection while Shift is held) */
    public void m_94192_(int position) {
        moveCursorTo(position, Screen.m_96638_());
    }

    /** setMaxLength: cuts the current value when longer */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange();
        }
        moveCursorTo(Math.min(cursorPos, value.length()), false);
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** setTextColorUneditable */
    public void m_94205_(int color) {
        this.textColorUneditable = color;
    }

    /** setEditable */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** setFilter: a value change the filter refuses is dropped */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setHint: shown while the box is empty and not focused */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** setVisible */
    public void m_94194_(boolean visible) {
        this.f_93624_ = visible;
    }

    /** isVisible */
    public boolean m_94213_() {
        return f_93624_;
    }

    /** getInnerWidth: the text area, inside the border's padding */
    public int m_94210_() {
        return bordered ? f_93618_ - 8 : f_93618_;
    }

    /** charTyped: inserts an allowed character while visible, focused and editable */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || !SharedConstants.m_136188_(codePoint)) {
            return false;
        }
        m_94164_(Character.toString(codePoint));
        return true;
    }

    /** keyPressed: Backspace, Delete, Left, Right, Home, End and Ctrl+A while focused and editable */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        boolean shift = Screen.m_96638_();
        if (keyCode == KEY_A && Screen.m_96637_()) {
            highlightPos = 0;
            moveCursorTo(value.length(), true);
            return true;
        }
        // Only these keys and Ctrl+A are handled. Minecraft's EditBox also copies, cuts and pastes
        // with Ctrl+C, Ctrl+X and Ctrl+V, and with Ctrl it moves and deletes whole words; here
        // those keys fall through to false.
        switch (keyCode) {
            case KEY_BACKSPACE -> deleteText(-1);
            case KEY_DELETE -> deleteText(1);
            case KEY_RIGHT -> moveCursorTo(cursorPos + 1, shift);
            case KEY_LEFT -> moveCursorTo(cursorPos - 1, shift);
            case KEY_HOME -> moveCursorTo(0, shift);
            case KEY_END -> moveCursorTo(value.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** onClick: puts the cursor at the clicked character */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - m_252754_() - (bordered ? 4 : 0);
        String shown = font.m_92834_(value.substring(displayPos), m_94210_());
        moveCursorTo(displayPos + font.m_92834_(shown, offset).length(), Screen.m_96638_());
    }

    /** playDownSound: text fields make no click */
    @Override
    public void m_7435_(@Nullable SoundManager soundManager) {
    }

    /** renderWidget: border, visible slice of the (formatted) text, hint, selection and cursor */
    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!m_94213_()) {
            return;
        }
        int x = m_252754_();
        int y = m_252907_();
        if (bordered) {
            graphics.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int color = editable ? textColor : textColorUneditable;
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (f_93619_ - 8) / 2 : y;
        String shown = font.m_92834_(value.substring(displayPos), m_94210_());
        if (!shown.isEmpty()) {
            graphics.m_280649_(font, formatter.apply(shown, displayPos), textX, textY, color, true);
        } else if (hint != null && value.isEmpty() && !m_93696_()) {
            graphics.m_280614_(font, hint, textX, textY, 0xFF808080, true);
        }
        int cursorInView = cursorPos - displayPos;
        if (highlightPos != cursorPos) {
            int from = Math.max(0, Math.min(cursorPos, highlightPos) - displayPos);
            int to = Math.min(shown.length(), Math.max(cursorPos, highlightPos) - displayPos);
            if (from < to) {
                // The selection is a translucent blue fill over the text. Minecraft instead draws
                // it with a colour-inverting highlight render type.
                graphics.m_280509_(textX + shownWidth(shown, from), textY - 1, textX + shownWidth(shown, to),
                        textY + font.f_43364_, 0x800000FF);
            }
        }
        // The cursor is drawn on every frame while focused. Minecraft's cursor blinks on a timer
        // measured from when the box gained focus.
        if (m_93696_() && editable && cursorInView >= 0 && cursorInView <= shown.length()) {
            int cursorX = textX + shownWidth(shown, cursorInView);
            if (cursorPos == value.length()) {
                graphics.m_280056_(font, "_", cursorX, textY, color, true);
            } else {
                graphics.m_280509_(cursorX, textY - 1, cursorX + 1, textY + 1 + font.f_43364_, 0xFFD0D0D0);
            }
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, Component.m_237110_("gui.narrate.editBox", m_6035_(), value));
    }

    private boolean canConsumeInput() {
        return m_94213_() && m_93696_() && editable;
    }

    /** Deletes the selection, or the character before (-1) or after (1) the cursor. */
    private void deleteText(int direction) {
        if (highlightPos != cursorPos) {
            m_94164_("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + direction));
        int start = Math.min(cursorPos, target);
        int end = Math.max(cursorPos, target);
        if (start == end) {
            return;
        }
        String changed = value.substring(0, start) + value.substring(end);
        if (!filter.test(changed)) {
            return;
        }
        value = changed;
        moveCursorTo(start, false);
        onValueChange();
    }

    private void moveCursorTo(int position, boolean extendSelection) {
        cursorPos = Math.max(0, Math.min(value.length(), position));
        if (!extendSelection) {
            highlightPos = cursorPos;
        }
        highlightPos = Math.max(0, Math.min(value.length(), highlightPos));
        scrollToCursor();
    }

    /** Keeps the cursor inside the visible slice, and uses free room when the text got shorter. */
    private void scrollToCursor() {
        int inner = m_94210_();
        displayPos = Math.min(displayPos, value.length());
        if (cursorPos < displayPos) {
            displayPos = cursorPos;
        }
        while (displayPos < cursorPos && font.m_92895_(value.substring(displayPos, cursorPos)) > inner) {
            displayPos++;
        }
        while (displayPos > 0 && font.m_92895_(value.substring(displayPos - 1)) <= inner) {
            displayPos--;
        }
    }

    /** Drawn width of the first chars of the visible slice, after the formatter. */
    private int shownWidth(String shown, int chars) {
        return font.m_92724_(formatter.apply(shown.substring(0, chars), displayPos));
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}
