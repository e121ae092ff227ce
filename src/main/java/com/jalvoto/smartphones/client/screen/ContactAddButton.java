/*
 * Fixed 34-pixel button that runs the supplied Runnable on press, uses its label as its tooltip
 * and draws itself from rectangles coloured by the phone settings' accent colour.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** Square “add” button with a small person-and-plus icon. */
final class ContactAddButton extends PhoneAbstractButton {
    private final Runnable action;

    /**
     * Uses the add-contact translation key as the label.
     */
    ContactAddButton(int x, int y, Runnable action) {
        this(x, y, Component.m_237115_("screen.jalvoto_smartphones.add_contact"), action);
    }

    ContactAddButton(int x, int y, Component label, Runnable action) {
        super(x, y, 34, 34, label);
        this.action = action;
        m_257544_(Tooltip.m_257550_(m_6035_()));
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {
        m_168802_(narration);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        graphics.m_280509_(x + 4, y + 1, x + f_93618_ - 4, y + f_93619_ - 1, 0x66000000);
        graphics.m_280509_(x + 1, y + 4, x + f_93618_ - 1, y + f_93619_ - 4, 0x66000000);
        // When m_198029_() is true, a fixed colour replaces the accent, and
        // PhoneThemePalette.readableTextOn picks the icon colour for whichever background is in
        // use.
        int color = m_198029_() ? 0xFF5B806A : ClientPhoneState.get().settings().accentColor();
        // Two overlapping rectangles, one 4 pixels narrower and one 4 pixels shorter on each side,
        // leave the four corners unpainted.
        graphics.m_280509_(x + 4, y, x + f_93618_ - 4, y + f_93619_, color);
        graphics.m_280509_(x, y + 4, x + f_93618_, y + f_93619_ - 4, color);
        int icon = PhoneThemePalette.readableTextOn(color);
        // Person silhouette.
        graphics.m_280509_(x + 10, y + 7, x + 17, y + 14, icon);
        graphics.m_280509_(x + 8, y + 9, x + 19, y + 12, icon);
        graphics.m_280509_(x + 8, y + 17, x + 19, y + 25, icon);
        graphics.m_280509_(x + 5, y + 21, x + 22, y + 27, icon);
        // Plus sign.
        graphics.m_280509_(x + 24, y + 13, x + 27, y + 23, icon);
        graphics.m_280509_(x + 20, y + 17, x + 31, y + 20, icon);
    }
}
