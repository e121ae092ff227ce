/*
 * Both input overrides take the current text, let EditBox handle the input, then pass the handled
 * flag and the old text to clickIfChanged. clickIfChanged plays a keystroke only when the input
 * was handled and the text now differs. The result of super is returned unchanged, so the sound
 * never alters which handler consumes a key.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.TypingSoundPlayer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * EditBox that plays the phone's keystroke click whenever typing changes its text. Values set by
 * code (m_94144_) stay silent; only typed characters and the editing keys count.
 */
final class TypingEditBox extends EditBox {
    TypingEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // The snapshot has to be taken before super runs, because the comparison needs the text as
        // it was.
        String before = this.m_94155_();
        boolean handled = super.m_5534_(codePoint, modifiers);
        clickIfChanged(handled, before);
        return handled;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Cursor moves are handled without a click. Backspace and Delete click only when they
        // actually removed something, so holding Backspace on an empty box stays quiet.
        String before = this.m_94155_();
        boolean handled = super.m_7933_(keyCode, scanCode, modifiers);
        clickIfChanged(handled, before);
        return handled;
    }

    /**
     * The filter or the max length can refuse a keystroke; such a keystroke leaves the text as it
     * was and plays nothing. TypingSoundPlayer itself drops clicks closer than 45 ms apart.
     */
    private void clickIfChanged(boolean handled, String before) {
        // Both conditions are required. A handled key that leaves the text equal, such as an arrow
        // key, stays silent, and so does an unhandled key.
        if (handled && !before.equals(this.m_94155_())) {
            TypingSoundPlayer.playKeystroke();
        }
    }
}
