/*
 * Draws one blocked contact as a 42-pixel-high clickable row: an avatar in a dark square, the
 * contact's name clipped to fit, and a red unblock label at the right edge. Clicking runs only the
 * Runnable its owner passes in. The theme is read from ClientPhoneState on every draw, so a theme
 * change shows without rebuilding the row.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class BlockedContactRowButton extends PhoneAbstractButton {
    private final Runnable action;
    private final PlayerAvatar avatar;

    BlockedContactRowButton(int x, int y, int width, PhoneSnapshot.Contact contact, Runnable action) {
        // The message is the contact's name, which is read back through m_6035_() when the row is
        // drawn; the tooltip repeats the unblock label for the whole row.
        super(x, y, width, 42, Component.m_237113_(contact.name()));
        this.action = action;
        this.avatar = new PlayerAvatar(contact.id(), contact.name());
        m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.jalvoto_smartphones.unblock_contact")));
    }

    @Override
    public void m_5691_() {
        // The row does no work of its own; BlockedContactsScreen supplies an action that sends the
        // unblock request for this contact.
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
        int fill = m_198029_()
                ? (dark ? 0xFF3A3433 : 0xFFF4E8E5)
                : (dark ? 0xFF292F2C : 0xFFF8F6F0);
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, fill);
        graphics.m_280509_(m_252754_() + 6, m_252907_() + 6, m_252754_() + 36, m_252907_() + 36, 0xFF111512);
        avatar.render(graphics, m_252754_() + 8, m_252907_() + 8, 26);
        // The name gets the row width less 142 pixels for the avatar, margins and unblock label: a
        // 200-pixel row leaves 58 pixels before PhoneTextRenderer.availableWidth adjusts it.
        String name = minecraft.f_91062_.m_92834_(m_6035_().getString(),
                PhoneTextRenderer.availableWidth(f_93618_ - 142));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, name, m_252754_() + 43, m_252907_() + 17,
                dark ? 0xFFF0F3F1 : 0xFF24352D, false);
        // The label area runs from 86 to 7 pixels in from the right edge, so it is 79 pixels wide:
        // with x = 10 and width 200 it spans 124 to 203, and its text is centred at (124 + 203) /
        // 2 = 163.
        int buttonLeft = m_252754_() + f_93618_ - 86;
        int buttonColor = m_198029_() ? 0xFFE8665F : 0xFFC75151;
        graphics.m_280509_(buttonLeft, m_252907_() + 9, m_252754_() + f_93618_ - 7, m_252907_() + 33, buttonColor);
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, Component.m_237115_("screen.jalvoto_smartphones.unblock_contact"),
                (buttonLeft + m_252754_() + f_93618_ - 7) / 2, m_252907_() + 17, 0xFFFFFFFF);
    }
}
