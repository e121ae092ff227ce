/*
 * Draws one card of the phone's home screen, whose content depends on its Kind: clock, day and
 * weather, the newest message, the newest note, or the owner's profile and presence status. On
 * each frame m_87963_ clamps the two animation suppliers, moves and scales the pose around the
 * card's centre, draws the shared card background and then the content for its kind, and restores
 * the pose. Content is read from ClientPhoneState on every frame. The avatar is the exception: it
 * is built on the first profile draw and then reused. Pressing the card runs the action supplied
 * by its owner.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.MessageProfile;
import com.jalvoto.smartphones.data.PhoneMessage;
import com.jalvoto.smartphones.data.PhoneNote;

import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class HomeWidgetButton extends PhoneAbstractButton {
    /**
     * Chooses the content branch in m_87963_ and the translation key used for the title and
     * tooltip.
     */
    private final Kind kind;
    /**
     * ARGB colour of the thin strip drawn along the card's top edge.
     */
    private final int accent;
    /**
     * Both animation suppliers are read on every frame and clamped to 0..1, so values outside that
     * range are tolerated.
     */
    private final Supplier<Float> entranceProgress;
    private final Supplier<Float> tapProgress;
    private final Runnable action;
    /**
     * Created lazily by renderProfile and kept for the life of the button, so the owner id and
     * name are taken only once.
     */
    private PlayerAvatar avatar;

    enum Kind { INFO, MESSAGES, NOTES, PROFILE }

    HomeWidgetButton(int x, int y, int width, int height, Kind kind, int accent,
            Supplier<Float> entranceProgress, Supplier<Float> tapProgress, Runnable action) {
        super(x, y, width, height, title(kind));
        this.kind = kind;
        this.accent = accent;
        this.entranceProgress = entranceProgress;
        this.tapProgress = tapProgress;
        this.action = action;
        m_257544_(Tooltip.m_257550_(m_6035_()));
    }

    private static Component title(Kind kind) {
        // The key uses the enum name lower-cased with Locale.ROOT, so PROFILE gives
        // "...home.widget.profile" whatever the system locale is.
        return Component.m_237115_("screen.jalvoto_smartphones.home.widget." + kind.name().toLowerCase(Locale.ROOT));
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
        float appear = Math.max(0f, Math.min(1f, entranceProgress.get()));
        float tap = Math.max(0f, Math.min(1f, tapProgress.get()));
        // Tap pulse: the card shrinks by at most 6% at mid-tap and is back to full size at both
        // ends. A tap of 0 or 1 gives 1.0, and a tap of 0.5 gives 0.94.
        float scale = 1f - 0.06f * (float) Math.sin(Math.PI * tap);
        float centerX = m_252754_() + f_93618_ / 2f;
        float centerY = m_252907_() + f_93619_ / 2f;
        graphics.m_280168_().m_85836_();
        // Slide-in: the card starts 10 px lower and rises as appear grows. For example, appear
        // 0.25 gives round(7.5) = 8 px, and rounding keeps the card on whole pixels.
        graphics.m_280168_().m_252880_(0f, Math.round((1f - appear) * 10f), 0f);
        // Translating to the centre, scaling and translating back makes the pulse shrink the card
        // toward its centre rather than toward its top-left corner.
        graphics.m_280168_().m_252880_(centerX, centerY, 0f);
        graphics.m_280168_().m_85841_(scale, scale, 1f);
        graphics.m_280168_().m_252880_(-centerX, -centerY, 0f);
        renderCard(graphics);
        switch (kind) {
            case INFO -> renderInfo(graphics);
            case MESSAGES -> renderMessages(graphics);
            case NOTES -> renderNotes(graphics);
            case PROFILE -> renderProfile(graphics);
        }
        // Pops the pose pushed above, so the offset and scale don't carry over to widgets drawn
        // after this one.
        graphics.m_280168_().m_85849_();
    }

    private void renderCard(GuiGraphics graphics) {
        // Any themeMode other than exactly "dark" is treated as the light theme.
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int shadow = 0x55000000;
        int surface = m_198029_()
                ? (dark ? 0xE63A4540 : 0xEAFBF8F0)
                : (dark ? 0xD92B3430 : 0xDCF5F2E9);
        // The shadow is the same shape drawn 2 px right and 3 px down before the surface, so only
        // its offset edges stay visible.
        fillPixelRounded(graphics, m_252754_() + 2, m_252907_() + 3, m_252754_() + f_93618_ + 2, m_252907_() + f_93619_ + 3, shadow);
        fillPixelRounded(graphics, m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, surface);
        // The accent strip is 2 px tall and inset 4 px on each side, which keeps it inside the
        // stepped top corners.
        graphics.m_280509_(m_252754_() + 4, m_252907_(), m_252754_() + f_93618_ - 4, m_252907_() + 2, accent);
        if (m_198029_()) {
            graphics.m_280637_(m_252754_() + 1, m_252907_() + 1, f_93618_ - 2, f_93619_ - 2, 0xAAFFFFFF);
        }
    }

    private void renderInfo(GuiGraphics graphics) {
        Minecraft client = Minecraft.m_91087_();
        int primary = textColor();
        PhoneTextRenderer.drawString(graphics, client.f_91062_, m_6035_(), m_252754_() + 10, m_252907_() + 8, primary, false);
        if (client.f_91073_ == null) return;
        long dayTime = client.f_91073_.m_46468_();
        String time = PhoneScreen.phoneTime(dayTime, ClientPhoneState.get().settings().twentyFourHourTime());
        // Days are counted from 1. Times 0 to 23999 give day 1, and 48000 gives day 3.
        Component day = Component.m_237110_("screen.jalvoto_smartphones.home.day", dayTime / 24000L + 1L);
        // Thunder is checked first, so a storm is labelled as a storm even though it also counts
        // as rain.
        Component weather = Component.m_237115_("screen.jalvoto_smartphones.home.weather." + (client.f_91073_.m_46470_() ? "storm" : client.f_91073_.m_46471_() ? "rain" : "clear"));
        PhoneTextRenderer.drawString(graphics, client.f_91062_, time, m_252754_() + 10, m_252907_() + 25, primary, false);
        PhoneTextRenderer.drawString(graphics, client.f_91062_, day, m_252754_() + 10, m_252907_() + 43, secondaryTextColor(), false);
        // The icon sits 36 px in from the right edge. Rain and thunder flags are passed
        // separately, so thunder without rain only tints the sun.
        renderWeatherIcon(graphics, m_252754_() + f_93618_ - 36, m_252907_() + 17, client.f_91073_.m_46471_(), client.f_91073_.m_46470_());
        // Weather text is drawn only on cards at least 150 px wide, in a column starting 82 px
        // from the right edge and clipped to 72 px.
        if (f_93618_ >= 150) {
            String clippedWeather = client.f_91062_.m_92834_(weather.getString(), PhoneTextRenderer.availableWidth(72));
            PhoneTextRenderer.drawString(graphics, client.f_91062_, clippedWeather, m_252754_() + f_93618_ - 82, m_252907_() + 46, secondaryTextColor(), false);
        }
    }

    private void renderMessages(GuiGraphics graphics) {
        Minecraft client = Minecraft.m_91087_();
        PhoneTextRenderer.drawString(graphics, client.f_91062_, m_6035_(), m_252754_() + 8, m_252907_() + 8, textColor(), false);
        PhoneMessage latest = latestMessage();
        // With no messages at all, the card shows a pair of hint lines instead of the unread count
        // and preview.
        if (latest == null) {
            PhoneTextRenderer.drawString(graphics, client.f_91062_, Component.m_237115_("screen.jalvoto_smartphones.home.no_messages"), m_252754_() + 8, m_252907_() + 26, secondaryTextColor(), false);
            PhoneTextRenderer.drawString(graphics, client.f_91062_, Component.m_237115_("screen.jalvoto_smartphones.home.open_messages"), m_252754_() + 8, m_252907_() + 43, secondaryTextColor(), false);
            return;
        }
        // The unread count comes from the notification overlay. A positive count is drawn in red;
        // zero shows a neutral label.
        int unread = PhoneNotificationOverlay.unreadMessages();
        Component unreadLabel = unread > 0
                ? Component.m_237110_("screen.jalvoto_smartphones.home.unread", unread)
                : Component.m_237115_("screen.jalvoto_smartphones.home.no_unread");
        PhoneTextRenderer.drawString(graphics, client.f_91062_, unreadLabel, m_252754_() + 8, m_252907_() + 25, unread > 0 ? 0xFFE05252 : secondaryTextColor(), false);
        // Without a local player, player stays null, so every message is shown with its sender's
        // name rather than as the user's own.
        UUID player = client.f_91074_ == null ? null : ClientPhoneState.ownerId();
        // A message with an attachment shows the photo placeholder text instead of its body.
        String body = latest.hasAttachment()
                ? Component.m_237115_("screen.jalvoto_smartphones.message.photo_preview").getString()
                : latest.body();
        String preview = player != null && latest.sender().equals(player)
                ? Component.m_237110_("screen.jalvoto_smartphones.home.you_message", body).getString()
                : latest.senderName() + ": " + body;
        // Available width is the card width minus 8 px of padding on each side.
        preview = ellipsize(client, preview, PhoneTextRenderer.availableWidth(f_93618_ - 16));
        PhoneTextRenderer.drawString(graphics, client.f_91062_, preview, m_252754_() + 8, m_252907_() + 43, secondaryTextColor(), false);
    }

    private PhoneMessage latestMessage() {
        // Picks the newest message by sentAt. On equal timestamps, Stream.max keeps the one that
        // comes earlier in the list. An empty list gives null.
        return ClientPhoneState.get().messages().stream()
                .max(Comparator.comparingLong(PhoneMessage::sentAt))
                .orElse(null);
    }

    /**
     * Returns the text unchanged when it fits; otherwise trims it to leave room for a trailing
     * ellipsis. If maxWidth is 80 and the ellipsis measures 6 px, the text is cut to 74 px before
     * "…" is appended.
     */
    private String ellipsize(Minecraft client, String text, int maxWidth) {
        if (client.f_91062_.m_92895_(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "…";
        // The width is clamped at zero, so a very narrow card yields only the ellipsis instead of
        // a negative width.
        return client.f_91062_.m_92834_(text, Math.max(0, maxWidth - client.f_91062_.m_92895_(ellipsis))) + ellipsis;
    }

    private void renderNotes(GuiGraphics graphics) {
        Minecraft client = Minecraft.m_91087_();
        PhoneTextRenderer.drawString(graphics, client.f_91062_, m_6035_(), m_252754_() + 8, m_252907_() + 8, textColor(), false);
        PhoneNote latest = ClientPhoneState.get().notes().stream()
                .max(Comparator.comparingLong(PhoneNote::updatedAt))
                .orElse(null);
        // Takes the newest note by updatedAt. Line breaks become spaces and outer whitespace is
        // stripped, so the note previews on one line.
        String raw = latest == null ? Component.m_237115_("screen.jalvoto_smartphones.home.no_notes").getString() : latest.content().replace('\n', ' ').strip();
        // A note that is blank after stripping shows the empty-note label instead.
        if (raw.isEmpty()) raw = Component.m_237115_("screen.jalvoto_smartphones.home.empty_note").getString();
        // This text is clipped without an ellipsis, unlike the messages preview.
        raw = client.f_91062_.m_92834_(raw, PhoneTextRenderer.availableWidth(f_93618_ - 16));
        PhoneTextRenderer.drawString(graphics, client.f_91062_, raw, m_252754_() + 8, m_252907_() + 27, secondaryTextColor(), false);
        // The draft marker appears only for an existing note that is flagged as a draft.
        if (latest != null && latest.draft()) PhoneTextRenderer.drawString(graphics, client.f_91062_, Component.m_237115_("screen.jalvoto_smartphones.draft"), m_252754_() + 8, m_252907_() + 44, 0xFFE05252, false);
    }

    private void renderProfile(GuiGraphics graphics) {
        Minecraft client = Minecraft.m_91087_();
        // Only the card background is drawn until a local player exists, and the avatar is not
        // created before then.
        if (client.f_91074_ == null) return;
        if (avatar == null) {
            avatar = new PlayerAvatar(ClientPhoneState.ownerId(), ClientPhoneState.get().phoneOwnerName());
        }
        // A dark 36 px square sits behind the 32 px avatar, leaving a 2 px frame on each side.
        graphics.m_280509_(m_252754_() + 8, m_252907_() + 9, m_252754_() + 44, m_252907_() + 45, 0xFF111512);
        avatar.render(graphics, m_252754_() + 10, m_252907_() + 11, 32);
        MessageProfile profile = ClientPhoneState.get().messageProfile();
        // The display name comes from the message profile, which is given the local player's
        // game-profile name.
        String name = profile.resolvedName(client.f_91074_.m_36316_().getName());
        // A null or blank username falls back to the generic player label.
        String username = profile.username() == null || profile.username().isBlank()
                ? Component.m_237115_("screen.jalvoto_smartphones.contact.minecraft_player").getString()
                : profile.username();
        // The text column starts 52 px in, and subtracting 68 leaves 16 px spare on the right.
        name = client.f_91062_.m_92834_(name, PhoneTextRenderer.availableWidth(f_93618_ - 68));
        username = client.f_91062_.m_92834_(username, PhoneTextRenderer.availableWidth(f_93618_ - 68));
        PhoneTextRenderer.drawString(graphics, client.f_91062_, name, m_252754_() + 52, m_252907_() + 10, textColor(), false);
        PhoneTextRenderer.drawString(graphics, client.f_91062_, username, m_252754_() + 52, m_252907_() + 26, secondaryTextColor(), false);
        int status = PresenceUi.color(ClientPhoneState.get().messageStatus(), isDark());
        int dotX = m_252754_() + 55;
        int dotY = m_252907_() + 46;
        // Two crossing rectangles, 4x6 and 6x4, form a 6x6 dot with clipped corners centred on
        // dotX, dotY.
        graphics.m_280509_(dotX - 2, dotY - 3, dotX + 2, dotY + 3, status);
        graphics.m_280509_(dotX - 3, dotY - 2, dotX + 3, dotY + 2, status);
        PhoneTextRenderer.drawString(graphics, client.f_91062_, PresenceUi.label(ClientPhoneState.get().messageStatus()), m_252754_() + 62, m_252907_() + 41, status, false);
    }

    private void renderWeatherIcon(GuiGraphics graphics, int x, int y, boolean rain, boolean storm) {
        // A storm tints the sun purple. The sun is a 10x10 square crossed by a 16x4 bar.
        int sun = storm ? 0xFFB99AE8 : 0xFFFFD45C;
        graphics.m_280509_(x + 5, y + 2, x + 15, y + 12, sun);
        graphics.m_280509_(x + 2, y + 5, x + 18, y + 9, sun);
        if (rain) {
            int cloud = 0xFFB9C6D2;
            graphics.m_280509_(x, y + 10, x + 20, y + 17, cloud);
            graphics.m_280509_(x + 4, y + 7, x + 15, y + 17, cloud);
            // Three drops are drawn under the cloud: yellow in a storm, blue otherwise.
            int drops = storm ? 0xFFFFD45C : 0xFF5D91E8;
            graphics.m_280509_(x + 3, y + 19, x + 5, y + 24, drops);
            graphics.m_280509_(x + 10, y + 18, x + 12, y + 23, drops);
            graphics.m_280509_(x + 17, y + 19, x + 19, y + 24, drops);
        }
    }

    private boolean isDark() {
        return ClientPhoneState.get().settings().themeMode().equals("dark");
    }

    private int textColor() {
        return isDark() ? 0xFFF1F4F2 : 0xFF26372F;
    }

    private int secondaryTextColor() {
        return isDark() ? 0xFFB1BBB6 : 0xFF65736C;
    }

    /**
     * Draws a rectangle with stepped corners as three overlapping fills, each wider and shorter
     * than the one before. For (0,0)-(100,60) the fills are 4..96 at full height, 2..98 over
     * 2..58, and 0..100 over 4..56. All three fills have area only when the rectangle is at least
     * 8 px in each direction.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 4, top, right - 4, bottom, color);
        graphics.m_280509_(left + 2, top + 2, right - 2, bottom - 2, color);
        graphics.m_280509_(left, top + 4, right, bottom - 4, color);
    }
}
