/*
 * Draws one 38-pixel-high row of the call history list and runs a caller-supplied action when the
 * row is activated. The constructor keeps the history entry and builds the other party's avatar
 * once. Each draw reads the current theme and picks an accent from the call's outcome and
 * direction. It then lays out the avatar, a direction glyph, the name, a status-and-time subtitle,
 * the duration and a call-again label. The static helpers turn the entry's outcome strings and
 * epoch-millisecond timestamps into a translation key and an HH:mm clock string.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneCallHistoryEntry;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class PhoneCallHistoryButton extends PhoneAbstractButton {
    /**
     * 24-hour hours and minutes; callTime applies it in the system default time zone.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
    private final PhoneCallHistoryEntry entry;
    private final PlayerAvatar avatar;
    private final Runnable action;

    PhoneCallHistoryButton(int x, int y, int width, PhoneCallHistoryEntry entry, Runnable action) {
        super(x, y, width, 38, Component.m_237113_(entry.otherName()));
        this.entry = entry;
        // The avatar is built once per row here rather than on every draw.
        this.avatar = new PlayerAvatar(entry.otherPhoneId(), entry.otherName());
        this.action = action;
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
        // Any theme value other than exactly "dark" falls through to the light palette.
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        // Every outcome except "answered" counts as not answered, including unknown strings, so
        // they all get the warning subtitle color.
        boolean notAnswered = !entry.outcome().equals("answered");
        int x = m_252754_();
        int y = m_252907_();
        int right = x + f_93618_;
        int bottom = y + f_93619_;
        int rowBase = dark ? (m_198029_() ? 0xFF313936 : 0xFF252C29) : (m_198029_() ? 0xFFF4F2EC : 0xFFE9E7E1);
        // Being unanswered takes precedence over direction: an outgoing call that was not answered
        // gets the unanswered accent, not the outgoing one.
        int accent = notAnswered ? 0xFF9A4549 : entry.direction().equals("outgoing") ? 0xFF4F9B69 : 0xFF76518C;
        // The shadow is offset by 2 pixels and drawn first, so the row body covers all of it
        // except a strip along the right and bottom edges.
        graphics.m_280509_(x + 2, y + 2, right + 2, bottom + 2, 0x44000000);
        graphics.m_280509_(x, y, right, bottom, rowBase);
        graphics.m_280509_(x, y, x + 3, bottom, accent);
        // A 28x28 frame sits behind the 24-pixel avatar, which is drawn 2 pixels inside it.
        graphics.m_280509_(x + 5, y + 5, x + 33, y + 33, dark ? 0xFF111714 : 0xFFD9DED9);
        avatar.render(graphics, x + 7, y + 7, 24);
        // The 7x7 direction glyph (x+26..33, y+24..31) overlaps the bottom-right corner of the
        // avatar frame.
        renderDirection(graphics, x + 26, y + 24, accent, entry.direction().equals("outgoing"));

        Component title = Component.m_237113_(entry.otherName());
        int titleColor = dark ? 0xFFF3F6F4 : 0xFF26352E;
        int metaColor = dark ? 0xFFAEB9B3 : 0xFF536158;
        // 94 pixels of the width are held back for the duration and call-again label on the right
        // before the title is truncated.
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, minecraft.f_91062_.m_92834_(title.getString(), PhoneTextRenderer.availableWidth(f_93618_ - 94)),
                x + 40, y + 5, titleColor, false);
        // The subtitle reads as the status text, a bullet separator, then the clock time, or
        // "--:--" when no timestamp is known.
        Component subtitle = Component.m_237115_(statusKey(entry)).m_130946_("  •  " + callTime(entry));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, minecraft.f_91062_.m_92834_(subtitle.getString(), PhoneTextRenderer.availableWidth(f_93618_ - 94)),
                x + 40, y + 21, notAnswered ? 0xFFE07A7F : metaColor, false);

        // Calls with zero or negative duration show an empty string, so nothing is drawn in the
        // top-right corner.
        String duration = entry.durationSeconds() > 0 ? formatDuration(entry.durationSeconds()) : "";
        // Right-aligned: the raw text width is multiplied by the renderer's scale so that the
        // scaled text ends 10 pixels from the row's right edge.
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, duration,
                right - 10 - Math.round(minecraft.f_91062_.m_92895_(duration) * PhoneTextRenderer.scale()), y + 6, metaColor, false);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, Component.m_237115_("screen.jalvoto_smartphones.phone.call_again"),
                right - 48, y + 22, accent, false);
    }

    /**
     * Fills a dark 7x7 square, then three bars. For outgoing calls the top and right bars meet at
     * the top-right corner; for incoming calls the left and bottom bars meet at the bottom-left
     * corner.
     */
    private static void renderDirection(GuiGraphics graphics, int x, int y, int color, boolean outgoing) {
        graphics.m_280509_(x, y, x + 7, y + 7, 0xFF111714);
        if (outgoing) {
            graphics.m_280509_(x + 2, y + 1, x + 6, y + 3, color);
            graphics.m_280509_(x + 4, y + 1, x + 6, y + 6, color);
            graphics.m_280509_(x + 1, y + 4, x + 5, y + 6, color);
        } else {
            graphics.m_280509_(x + 1, y + 1, x + 3, y + 6, color);
            graphics.m_280509_(x + 1, y + 4, x + 6, y + 6, color);
            graphics.m_280509_(x + 3, y + 1, x + 6, y + 3, color);
        }
    }

    /**
     * The specific failure outcomes are checked first; anything else, including "answered", falls
     * back to a plain outgoing or incoming label chosen by direction.
     */
    private static String statusKey(PhoneCallHistoryEntry entry) {
        if (entry.outcome().equals("missed")) {
            return "screen.jalvoto_smartphones.phone.history_status.missed";
        }
        if (entry.outcome().equals("rejected")) {
            return "screen.jalvoto_smartphones.phone.history_status.rejected";
        }
        if (entry.outcome().equals("busy")) {
            return "screen.jalvoto_smartphones.phone.history_status.busy";
        }
        if (entry.outcome().equals("unavailable")) {
            return "screen.jalvoto_smartphones.phone.history_status.unavailable";
        }
        return entry.direction().equals("outgoing")
                ? "screen.jalvoto_smartphones.phone.history_status.outgoing"
                : "screen.jalvoto_smartphones.phone.history_status.incoming";
    }

    private static String callTime(PhoneCallHistoryEntry entry) {
        // Prefers the end time and falls back to the start time, e.g. endedAt 0 with a positive
        // startedAt shows the start time; if both are non-positive the placeholder is returned.
        long timestamp = entry.endedAt() > 0L ? entry.endedAt() : entry.startedAt();
        if (timestamp <= 0L) {
            return "--:--";
        }
        return TIME_FORMAT.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()));
    }

    private static String formatDuration(int seconds) {
        // Minutes are not wrapped at 60: 125 seconds gives "02:05" and 3725 gives "62:05".
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
