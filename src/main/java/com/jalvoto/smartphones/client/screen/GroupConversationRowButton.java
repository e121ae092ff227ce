/*
 * Draws one 49-pixel-tall row of a group conversation list with the group icon, name, last-message
 * time, a one-line preview and an unread marker, and runs the supplied action when pressed. Colors
 * come from the PhoneSettings read from ClientPhoneState on every draw, with separate palettes for
 * dark, light and high contrast. The tooltip shows the full group name, which the row itself may
 * cut short.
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

final class GroupConversationRowButton extends PhoneAbstractButton {
    /**
     * Two-digit 24-hour hours and minutes, applied in the system default time zone.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    private final Component preview;
    private final Runnable action;
    /**
     * Epoch milliseconds of the latest message; zero or less shows no time.
     */
    private final long latestTime;
    private final String icon;
    /**
     * Unread count; only whether it is positive matters here, for the marker and the preview
     * width.
     */
    private final int unread;

    GroupConversationRowButton(final int x, final int y, final int width, final PhoneSnapshot.Group group,
                               final Component preview, final long latestTime, final int unread,
                               final Runnable action) {
        super(x, y, width, 49, Component.m_237113_(group.name()));
        this.preview = preview;
        this.latestTime = latestTime;
        this.icon = group.icon();
        this.unread = unread;
        this.action = action;
        this.m_257544_(Tooltip.m_257550_(this.m_6035_()));
    }

    @Override
    public void m_5691_() {
        this.action.run();
    }

    @Override
    protected void m_168797_(final NarrationElementOutput output) {
        this.m_168802_(output);
    }

    @Override
    protected void m_87963_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        final Minecraft minecraft = Minecraft.m_91087_();
        final PhoneSettings settings = ClientPhoneState.get().settings();
        // Only the exact string "dark" selects the dark palette; any other themeMode value is
        // drawn as light.
        final boolean dark = settings.themeMode().equals("dark");
        final boolean contrast = settings.highContrast();
        // High contrast ignores m_198029_ and uses a fixed background; otherwise m_198029_
        // switches between two shades for each theme.
        final int background = contrast ? (dark ? 0xFF050706 : 0xFFFFFFFF)
            : this.m_198029_() ? (dark ? 0xFF34403B : 0xFFE7EFE8)
            : dark ? 0xFF252D2A : 0xFFF8F6F0;
        graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, background);
        // One-pixel divider along the bottom edge, starting 48 pixels in, past the icon, which
        // ends at 42.
        graphics.m_280509_(this.m_252754_() + 48, this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_,
            this.m_252907_() + this.f_93619_, contrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : dark ? 0xFF3C4742 : 0xFFD5DCD6);
        if (contrast) {
            graphics.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, dark ? 0xFFFFFFFF : 0xFF050706);
        }
        // A 3-pixel accent bar on the left edge marks the row while m_198029_ is true.
        if (this.m_198029_()) {
            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 3, this.m_252907_() + this.f_93619_,
                ClientPhoneState.get().settings().accentColor());
        }

        GroupIconRenderer.render(graphics, this.m_252754_() + 6, this.m_252907_() + 7, 36, this.icon,
            dark ? 0xFF111512 : 0xFFDCE5DE);
        final String time = this.latestTime > 0L
            ? TIME_FORMAT.format(Instant.ofEpochMilli(this.latestTime).atZone(ZoneId.systemDefault()))
            : "";
        // The width is scaled by PhoneTextRenderer.scale(), so the right-aligned time keeps a
        // 7-pixel margin from the edge.
        final int timeWidth = Math.round(minecraft.f_91062_.m_92895_(time) * PhoneTextRenderer.scale());
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, time,
            this.m_252754_() + this.f_93618_ - timeWidth - 7, this.m_252907_() + 7,
            dark ? 0xFF9AA59F : 0xFF536158, false);

        // The name gets the row width minus 100, which leaves room for the icon and the time.
        final String groupName = minecraft.f_91062_.m_92834_(this.m_6035_().getString(),
            PhoneTextRenderer.availableWidth(this.f_93618_ - 100));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, groupName,
            this.m_252754_() + 49, this.m_252907_() + 7, contrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : dark ? 0xFFF0F3F1 : 0xFF24352D,
            false);

        // When the unread marker is shown, the preview gives up 16 more pixels.
        String shortPreview = minecraft.f_91062_.m_92834_(this.preview.getString(),
            PhoneTextRenderer.availableWidth(this.f_93618_ - (this.unread > 0 ? 78 : 62)));
        // When the preview was cut and has more than two characters, its last two characters
        // become an ellipsis; "Meet at the" becomes "Meet at t…".
        if (shortPreview.length() < this.preview.getString().length() && shortPreview.length() > 2) {
            shortPreview = shortPreview.substring(0, shortPreview.length() - 2) + "…";
        }
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, shortPreview,
            this.m_252754_() + 49, this.m_252907_() + 26, contrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : dark ? 0xFF9AA39F : 0xFF536158, false);

        if (this.unread > 0) {
            final int dotX = this.m_252754_() + this.f_93618_ - 13;
            final int dotY = this.m_252907_() + 29;
            final int green = 0xFF58C773;
            // Two overlapping rectangles, 5 by 7 and 7 by 5, form a 7-by-7 square with its corners
            // cut off.
            graphics.m_280509_(dotX + 1, dotY, dotX + 6, dotY + 7, green);
            graphics.m_280509_(dotX, dotY + 1, dotX + 7, dotY + 6, green);
        }
    }
}
