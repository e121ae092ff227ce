/*
 * Draws one 46-pixel-high contact row in the agenda: avatar, title, a presence-and-username detail
 * line, an optional favorite star, a presence dot and a trailing chevron, and runs the supplied
 * action when pressed. Colors come from the phone settings on each draw, with separate palettes
 * for the dark theme and for high contrast. The title is the displayName given by the caller,
 * which also fills the tooltip, while the detail line reads the contact and its nickname from
 * ClientPhoneState.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class AgendaContactRowButton extends PhoneAbstractButton {
    private final PhoneSnapshot.Contact contact;
    private final boolean favorite;
    private final Runnable action;
    private final PlayerAvatar avatar;

    AgendaContactRowButton(int x, int y, int width, PhoneSnapshot.Contact contact,
                           String displayName, boolean favorite, Runnable action) {
        super(x, y, width, 46, Component.m_237113_(displayName));
        this.contact = contact;
        this.favorite = favorite;
        this.action = action;
        // The avatar is built once per row from the contact's id and name.
        this.avatar = new PlayerAvatar(contact.id(), contact.name());
        m_257544_(Tooltip.m_257550_(Component.m_237110_(
                "screen.jalvoto_smartphones.contact.open_profile", displayName)));
    }

    @Override public void m_5691_() { action.run(); }

    @Override protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        PhoneSettings settings = ClientPhoneState.get().settings();
        boolean dark = settings.themeMode().equals("dark");
        boolean contrast = settings.highContrast();
        // High contrast ignores m_198029_ and fills solid black or white; otherwise m_198029_
        // selects between two slightly different tints.
        int background = contrast
                ? (dark ? 0xFF050706 : 0xFFFFFFFF)
                : m_198029_()
                ? (dark ? 0xFF2C3732 : 0xFFE7EFE8)
                : (dark ? 0xFF202625 : 0xFFF3F0E8);
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // One-pixel divider along the bottom edge, starting at x + 48 so it runs under the text
        // and not under the avatar.
        graphics.m_280509_(m_252754_() + 48, m_252907_() + f_93619_ - 1,
                m_252754_() + f_93618_, m_252907_() + f_93619_,
                contrast ? (dark ? 0xFFFFFFFF : 0xFF050706)
                        : (dark ? 0xFF3C4742 : 0xFFD5DCD6));
        // A 3-pixel stripe in the settings' accent color on the left edge, drawn only while
        // m_198029_ holds.
        if (m_198029_()) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3, m_252907_() + f_93619_,
                    settings.accentColor());
        }
        // The dark frame is 38 pixels square; the 32-pixel avatar drawn at offset 8 leaves a
        // 3-pixel border on each side.
        graphics.m_280509_(m_252754_() + 5, m_252907_() + 5, m_252754_() + 43, m_252907_() + 43, 0xFF111512);
        avatar.render(graphics, m_252754_() + 8, m_252907_() + 8, 32);

        int textColor = contrast ? (dark ? 0xFFFFFFFF : 0xFF050706)
                : dark ? 0xFFF0F3F1 : 0xFF24352D;
        // The title gets a width budget of f_93618_ - 94, which keeps the right side free for the
        // star at f_93618_ - 30 and the chevron at f_93618_ - 11.
        String name = minecraft.f_91062_.m_92834_(m_6035_().getString(),
                PhoneTextRenderer.availableWidth(f_93618_ - 94));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, name, m_252754_() + 49, m_252907_() + 7,
                textColor, false);

        // With a nickname shown as the title, the real name moves to the detail line
        boolean nicknamed = !ClientPhoneState.get().contactNickname(contact.id()).isBlank();
        // When a nickname is set, the contact's name goes on the detail line; without one, a blank
        // username falls back to the translated player label.
        String username = nicknamed ? contact.name() : (contact.username().isBlank()
                ? Component.m_237115_("screen.jalvoto_smartphones.contact.minecraft_player").getString()
                : contact.username());
        // Detail reads the presence label, a middle dot, then the username.
        String detail = PresenceUi.label(contact.status()).getString() + " · " + username;
        detail = minecraft.f_91062_.m_92834_(detail,
                PhoneTextRenderer.availableWidth(f_93618_ - 92));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, detail, m_252754_() + 49, m_252907_() + 25,
                dark ? 0xFFAAB2AE : 0xFF536158, false);

        if (favorite) {
            PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, Component.m_237113_("★"),
                    m_252754_() + f_93618_ - 30, m_252907_() + 7, 0xFFFFC857);
        }

        int presence = PresenceUi.color(contact.status(), dark);
        int dotX = m_252754_() + 39;
        int dotY = m_252907_() + 38;
        // The ring uses the same colors as the row's plain background.
        int ring = dark ? 0xFF202625 : 0xFFF3F0E8;
        // Each pair of overlapping rectangles, 8 by 6 and 6 by 8 for the ring, 6 by 4 and 4 by 6
        // for the fill, makes a cross with clipped corners that reads as a round dot centered on
        // dotX, dotY.
        graphics.m_280509_(dotX - 4, dotY - 3, dotX + 4, dotY + 3, ring);
        graphics.m_280509_(dotX - 3, dotY - 4, dotX + 3, dotY + 4, ring);
        graphics.m_280509_(dotX - 3, dotY - 2, dotX + 3, dotY + 2, presence);
        graphics.m_280509_(dotX - 2, dotY - 3, dotX + 2, dotY + 3, presence);
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, Component.m_237113_("›"),
                m_252754_() + f_93618_ - 11, m_252907_() + 18,
                dark ? 0xFFE8ECE9 : 0xFF395B4A);
    }
}
