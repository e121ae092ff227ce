/*
 * Draws a 64-pixel-tall clickable card for a player found by search and runs the card's action on
 * activation. The card shows a larger avatar, the player's name, the username (or a translated
 * fallback when the username is blank), and a drawn add-person icon at the right. Theme and accent
 * colors are read from the phone settings on every draw. Unlike the contact row, this card has no
 * high-contrast branch and always draws an outline.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class ContactSearchResultButton extends PhoneAbstractButton {
    private final PhoneSnapshot.Contact contact;
    private final PlayerAvatar avatar;
    private final Runnable action;

    ContactSearchResultButton(int x, int y, int width, PhoneSnapshot.Contact contact, Runnable action) {
        // The label is a translated send-request text with the contact name as its argument and
        // feeds the tooltip, while the card body draws the plain name instead.
        super(x, y, width, 64, Component.m_237110_("screen.jalvoto_smartphones.contact.send_request", contact.name()));
        this.contact = contact;
        this.avatar = new PlayerAvatar(contact.id(), contact.name());
        this.action = action;
        this.m_257544_(Tooltip.m_257550_(m_6035_()));
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        // The background uses a lighter shade when m_198029_() is true, with a separate pair of
        // colors for each theme.
        int background = m_198029_()
                ? (dark ? 0xFF34403B : 0xFFE4ECE6)
                : (dark ? 0xFF252D2A : 0xFFF7F4ED);
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        graphics.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, dark ? 0xFF4A5851 : 0xFFCAD4CC);
        if (m_198029_()) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3, m_252907_() + f_93619_,
                    ClientPhoneState.get().settings().accentColor());
        }
        // The 48x48 frame runs from offset 8 to 56, and the 42-pixel avatar drawn at offset 11
        // leaves a 3-pixel border on each side.
        graphics.m_280509_(m_252754_() + 8, m_252907_() + 8, m_252754_() + 56, m_252907_() + 56, 0xFF101512);
        avatar.render(graphics, m_252754_() + 11, m_252907_() + 11, 42);
        int primary = dark ? 0xFFF0F3F1 : 0xFF24352D;
        // Text starts at x+65, 9 pixels past the right edge of the avatar frame.
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, contact.name(), m_252754_() + 65, m_252907_() + 14,
                primary, false);
        // A username that is empty or only whitespace falls back to a translated generic player
        // label.
        String username = contact.username().isBlank()
                ? Component.m_237115_("screen.jalvoto_smartphones.contact.minecraft_player").getString()
                : contact.username();
        PhoneTextRenderer.drawString(
                graphics,
                minecraft.f_91062_,
                username,
                m_252754_() + 65,
                m_252907_() + 34,
                dark ? 0xFFAAB2AE : 0xFF536158,
                false
        );

        // "Add contact" icon: two people and a plus sign
        int iconX = m_252754_() + f_93618_ - 48;
        // The icon's widest part, the plus sign, ends 36 pixels right of iconX, so placing it 48
        // pixels from the right edge leaves about 12 pixels of margin.
        int iconY = m_252907_() + 13;
        int iconColor = 0xFF63C47B;
        int secondFigureColor = 0xFF62A7DE;
        // The front figure is a 7x7 head above a body made of two stacked rectangles that widen
        // toward the bottom.
        graphics.m_280509_(iconX + 4, iconY + 7, iconX + 11, iconY + 14, iconColor);
        graphics.m_280509_(iconX + 2, iconY + 16, iconX + 13, iconY + 24, iconColor);
        graphics.m_280509_(iconX, iconY + 20, iconX + 15, iconY + 26, iconColor);
        // The second figure is built the same way but shifted up and to the right in a different
        // color, so it appears to stand behind the first.
        graphics.m_280509_(iconX + 16, iconY + 2, iconX + 23, iconY + 9, secondFigureColor);
        graphics.m_280509_(iconX + 14, iconY + 11, iconX + 25, iconY + 19, secondFigureColor);
        graphics.m_280509_(iconX + 12, iconY + 15, iconX + 27, iconY + 21, secondFigureColor);
        int plusColor = dark ? 0xFFFFFFFF : 0xFF263A30;
        // The plus sign is a 3x12 vertical bar crossed by a 13x3 horizontal bar, in a color chosen
        // to stand out against the theme.
        graphics.m_280509_(iconX + 28, iconY + 13, iconX + 31, iconY + 25, plusColor);
        graphics.m_280509_(iconX + 23, iconY + 18, iconX + 36, iconY + 21, plusColor);
    }
}
