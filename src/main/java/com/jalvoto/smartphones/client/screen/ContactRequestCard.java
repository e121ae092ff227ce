/*
 * Draws one pending contact request as a 50-pixel tall tile with avatar, name and username,
 * colored for the dark or light theme. f_93623_ is cleared and the click handler is empty, so the
 * tile only displays; the ContactRequestActionButton widgets placed over its right side carry the
 * accept and decline actions.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class ContactRequestCard extends PhoneAbstractButton {
    private final PhoneSnapshot.Contact contact;
    private final PlayerAvatar avatar;

    ContactRequestCard(int x, int y, int width, PhoneSnapshot.Contact contact) {
        super(x, y, width, 50, Component.m_237113_(contact.name()));
        this.contact = contact;
        this.avatar = new PlayerAvatar(contact.id(), contact.name());
        // Cleared so the tile itself takes no part as an active button.
        this.f_93623_ = false;
    }

    @Override
    public void m_5691_() {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                dark ? 0xFF202625 : 0xFFF3F0E8);
        // A 1-pixel divider along the bottom, starting 48 pixels in so it runs under the text and
        // not the avatar.
        graphics.m_280509_(m_252754_() + 48, m_252907_() + f_93619_ - 1,
                m_252754_() + f_93618_, m_252907_() + f_93619_,
                dark ? 0xFF3C4742 : 0xFFD5DCD6);
        // A 38-pixel dark frame with the 32-pixel avatar inset 3 pixels inside it.
        graphics.m_280509_(m_252754_() + 5, m_252907_() + 6, m_252754_() + 43, m_252907_() + 44, 0xFF111512);
        avatar.render(graphics, m_252754_() + 8, m_252907_() + 9, 32);
        int textColor = dark ? 0xFFF0F3F1 : 0xFF24352D;
        // Truncated to the width minus 102, which keeps the text clear of the accept button placed
        // 102 pixels from the right edge.
        String name = minecraft.f_91062_.m_92834_(contact.name(),
                PhoneTextRenderer.availableWidth(f_93618_ - 102));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, name, m_252754_() + 49, m_252907_() + 7, textColor, false);
        // A blank username falls back to a translated generic player label.
        String detail = contact.username().isBlank()
                ? Component.m_237115_("screen.jalvoto_smartphones.contact.minecraft_player").getString()
                : contact.username();
        detail = minecraft.f_91062_.m_92834_(detail, PhoneTextRenderer.availableWidth(f_93618_ - 102));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, detail, m_252754_() + 49, m_252907_() + 23,
                dark ? 0xFFAAB2AE : 0xFF536158, false);
    }
}
