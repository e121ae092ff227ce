/*
 * One 49 px tall row in a conversation list, showing an avatar, display name, latest-message time,
 * a shortened preview, and an optional pin glyph and unread badge. Row data is fixed at
 * construction. Theme, contrast and accent colours are read from ClientPhoneState settings on
 * every draw, so a settings change restyles the row without rebuilding it. Pressing the row runs
 * the given Runnable.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class ConversationRowButton extends PhoneAbstractButton {
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
    private final Component preview;
    private final int unread;
    private final boolean pinned;
    private final Runnable action;
    private final PlayerAvatar avatar;
    private final long latestTime;

    ConversationRowButton(int x, int y, int width, PhoneSnapshot.Contact contact, String displayName, Component preview,
            int unread, boolean pinned, long latestTime, Runnable action) {
        super(x, y, width, 49, Component.m_237113_(displayName));
        this.preview = preview;
        this.unread = unread;
        this.pinned = pinned;
        this.action = action;
        this.avatar = new PlayerAvatar(contact.id(), contact.name());
        this.latestTime = latestTime;
        // The tooltip repeats the display name passed in as the message.
        m_257544_(Tooltip.m_257550_(m_6035_()));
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
        PhoneSettings settings = ClientPhoneState.get().settings();
        // Only the exact value "dark" selects dark colours; any other theme mode is drawn light.
        boolean dark = settings.themeMode().equals("dark");
        boolean contrast = settings.highContrast();
        int background = contrast ? (dark ? 0xFF050706 : 0xFFFFFFFF)
                : (dark ? 0xFF252D2A : 0xFFF8F6F0);
        // When m_198029_() is true this colour replaces the background, including the
        // high-contrast one.
        if (m_198029_()) {
            background = dark ? 0xFF34403B : 0xFFE7EFE8;
        }
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // A 1 px divider along the bottom edge, starting at x + 48 so it begins past the avatar.
        graphics.m_280509_(m_252754_() + 48, m_252907_() + f_93619_ - 1,
                m_252754_() + f_93618_, m_252907_() + f_93619_,
                contrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : (dark ? 0xFF3C4742 : 0xFFD5DCD6));
        if (contrast) {
            graphics.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, dark ? 0xFFFFFFFF : 0xFF050706);
        }
        if (m_198029_()) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3, m_252907_() + f_93619_,
                    ClientPhoneState.get().settings().accentColor());
        }
        graphics.m_280509_(m_252754_() + 5, m_252907_() + 6, m_252754_() + 43, m_252907_() + 44, 0xFF111512);
        avatar.render(graphics, m_252754_() + 8, m_252907_() + 9, 32);

        // A latestTime of zero or less gives an empty string, whose width is 0, so nothing is
        // drawn.
        String time = latestTime > 0L
                ? TIME_FORMAT.format(Instant.ofEpochMilli(latestTime).atZone(ZoneId.systemDefault())) : "";
        // The font width is multiplied by PhoneTextRenderer.scale() so the scaled time ends 7 px
        // from the right edge.
        int timeWidth = Math.round(minecraft.f_91062_.m_92895_(time) * PhoneTextRenderer.scale());
        int timeColor = unread > 0 ? (dark ? 0xFF63C77B : 0xFF18743C) : (dark ? 0xFF9AA59F : 0xFF536158);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, time,
                m_252754_() + f_93618_ - timeWidth - 7, m_252907_() + 7, timeColor, false);
        // The name is cut to width - 100 so it cannot run into the time at the right.
        String displayName = minecraft.f_91062_.m_92834_(m_6035_().getString(),
                PhoneTextRenderer.availableWidth(f_93618_ - 100));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, displayName,
                m_252754_() + 49, m_252907_() + 7,
                contrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : (dark ? 0xFFF0F3F1 : 0xFF24352D), false);
        if (pinned) {
            // With a badge the pin moves to 43 px from the right edge, clear of the badge that
            // starts 24 px from the edge and is up to 19 px wide.
            int pinX = m_252754_() + f_93618_ - (unread > 0 ? 43 : 19);
            int pinY = m_252907_() + 29;
            graphics.m_280509_(pinX + 2, pinY, pinX + 7, pinY + 2, 0xFF9AA59F);
            graphics.m_280509_(pinX, pinY + 2, pinX + 9, pinY + 6, 0xFF9AA59F);
            graphics.m_280509_(pinX + 3, pinY + 6, pinX + 6, pinY + 10, 0xFF6E7873);
        }
        // For a 200 px row the preview gets 100 px with unread messages, 118 px when pinned, and
        // 138 px otherwise.
        int previewWidth = unread > 0 ? f_93618_ - 100 : (pinned ? f_93618_ - 82 : f_93618_ - 62);
        String shortPreview = minecraft.f_91062_.m_92834_(preview.getString(),
                PhoneTextRenderer.availableWidth(previewWidth));
        // Only when text was cut and more than two characters remain, the last two are swapped for
        // an ellipsis; for example "Hello the" cut from "Hello there" becomes "Hello t…".
        if (shortPreview.length() < preview.getString().length() && shortPreview.length() > 2) {
            shortPreview = shortPreview.substring(0, shortPreview.length() - 2) + "\u2026";
        }
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, shortPreview,
                m_252754_() + 49, m_252907_() + 26,
                contrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : (dark ? 0xFF9AA39F : 0xFF536158), false);
        if (unread > 0) {
            renderUnreadBadge(graphics, minecraft, m_252754_() + f_93618_ - 24, m_252907_() + 26);
        }
    }

    private void renderUnreadBadge(GuiGraphics graphics, Minecraft minecraft, int x, int y) {
        // Counts above 9 show "9+" in a wider 19 px badge; 1 to 9 use a 15 px badge.
        String value = unread > 9 ? "9+" : Integer.toString(unread);
        int badgeWidth = unread > 9 ? 19 : 15;
        // The same two-fill cut-corner shape as the preview bubbles, 14 px tall.
        graphics.m_280509_(x + 3, y, x + badgeWidth - 3, y + 14, 0xFF4FBF70);
        graphics.m_280509_(x, y + 3, x + badgeWidth, y + 11, 0xFF4FBF70);
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, Component.m_237113_(value),
                x + badgeWidth / 2, y + 3, 0xFFFFFFFF);
    }
}
