/*
 * Queues short notification banners and animates them one at a time inside the phone screen and on
 * the game HUD, and also draws the call overlays on the HUD. Each receive method builds a
 * PhoneNotification and routes it to QUEUE when a PhoneScreen is open, or to HUD_QUEUE otherwise;
 * battery warnings go to both. onScreenRender and onHudRender run every frame and promote one
 * queued banner into active or hudActive. They time its slide-in, hold and slide-out from the
 * frame it was first promoted. All state is static and shared; clearSession resets everything,
 * including the call avatar cache and waveform levels.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApps;
import com.jalvoto.smartphones.call.PhoneCallState;
import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;

/**
 * Brief notification banners shown inside the phone screen and on the HUD, plus the call HUD overlays.
 */
public final class PhoneNotificationOverlay {
    /**
     * Full-motion timings for the in-phone banner. Reduced and off animation modes replace the two
     * slide values in onScreenRender, while HOLD_MILLIS applies in every mode, so a full banner
     * lasts 240 + 3200 + 320 = 3760 ms.
     */
    private static final long SLIDE_IN_MILLIS = 240L;
    private static final long HOLD_MILLIS = 3200L;
    private static final long SLIDE_OUT_MILLIS = 320L;

    /**
     * QUEUE feeds only onScreenRender and holds at most four entries; HUD_QUEUE feeds only
     * onHudRender and holds at most three. When a queue is full, the newest waiting entry is
     * removed and the arriving one takes its place, so the earliest arrivals are kept.
     */
    private static final Deque<PhoneNotification> QUEUE = new ArrayDeque<>();
    private static final Deque<PhoneNotification> HUD_QUEUE = new ArrayDeque<>();
    /**
     * Banner currently drawn in the phone and the Util time it was promoted; -1 means nothing is
     * showing.
     */
    private static PhoneNotification active;
    private static long activeSince = -1L;
    /**
     * Local unread counter, capped at 99. unreadMessages() combines it with the count of persisted
     * unread messages.
     */
    private static int unreadMessages;
    /**
     * HUD counterpart of active and activeSince.
     */
    private static PhoneNotification hudActive;
    private static long hudActiveSince = -1L;
    /**
     * Remote phone id whose avatar is cached in callHudAvatar; a different id causes the avatar to
     * be rebuilt and the slide-in restarted.
     */
    private static UUID callHudId;
    private static PlayerAvatar callHudAvatar;
    private static final List<PlayerAvatar> callHudGroupAvatars = new ArrayList<>();
    /**
     * Fingerprint of the group participant list last turned into callHudGroupAvatars; empty means
     * no avatars have been built yet.
     */
    private static String callHudParticipantKey = "";
    /**
     * Time the current call HUD started sliding in, used by both call overlays.
     */
    private static long callHudVisibleSince = -1L;
    /**
     * Per-bar current heights and eased-towards targets for the call waveform, both in the range
     * 0..1. renderHudWaveform never draws more than these 28 bars.
     */
    private static final float[] CALL_WAVE_LEVELS = new float[28];
    private static final float[] CALL_WAVE_TARGETS = new float[28];
    private static final Random CALL_WAVE_RANDOM = new Random();
    /**
     * -1 forces fresh targets to be picked on the first waveform frame.
     */
    private static long callWaveLastTargetAt = -1L;

    private PhoneNotificationOverlay() {}

    public static void receiveMessage(Component body, boolean showVisualNotification) {
        // Counting happens before the visual check, so the badge stays accurate even when banners
        // are turned off.
        unreadMessages = Math.min(99, unreadMessages + 1);
        if (!showVisualNotification) {
            return;
        }
        PhoneNotification notification = new PhoneNotification(Component.m_237115_("app.jalvoto_smartphones.messages"), body, "message");
        // An open PhoneScreen gets the full banner; otherwise the HUD copy is used, and QUEUE is
        // left alone.
        if (Minecraft.m_91087_().f_91080_ instanceof PhoneScreen) {
            enqueue(notification);
        } else {
            // With three waiting, the last one is replaced: [A, B, C] plus D becomes [A, B, D].
            if (HUD_QUEUE.size() >= 3) {
                HUD_QUEUE.removeLast();
            }
            HUD_QUEUE.addLast(notification);
        }
    }

    /**
     * Goes only to QUEUE, with kind "message", so it shows only once a phone screen is open and
     * renders with the default bubble icon.
     */
    public static void showTestNotification() {
        enqueue(Component.m_237115_("screen.jalvoto_smartphones.settings.notification_test_title"),
                Component.m_237115_("screen.jalvoto_smartphones.settings.notification_test_body"));
    }

    /**
     * The label text is shown unchanged as the body, and the banner uses the same phone-only path
     * as the test notification.
     */
    public static void showAlarm(String label) {
        enqueue(Component.m_237115_("app.jalvoto_smartphones.alarms"), Component.m_237113_(label));
    }

    public static void receiveBankTransfer(String senderName, long amountCents, boolean showVisualNotification) {
        // Unlike receiveMessage, nothing is recorded when visuals are off; this method keeps no
        // counter.
        if (!showVisualNotification) {
            return;
        }
        PhoneNotification fullNotification = new PhoneNotification(Component.m_237115_("screen.jalvoto_smartphones.bank.notification.title"),
                Component.m_237110_("screen.jalvoto_smartphones.bank.notification.body", BankCurrency.format(amountCents), senderName), "bank");
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof PhoneScreen) {
            enqueue(fullNotification);
        } else {
            if (HUD_QUEUE.size() >= 3) {
                HUD_QUEUE.removeLast();
            }
            // 78 matches renderHud's text area (118 minus 40). firstWholeFit picks the first
            // candidate that fits. The body falls back from the full sentence to "+ amount" and
            // then to the compact amount, and the compact form is used even if it still does not
            // fit.
            Component title = firstWholeFit(minecraft.f_91062_, 78,
                    Component.m_237115_("screen.jalvoto_smartphones.bank.notification.hud_title"),
                    Component.m_237115_("app.jalvoto_smartphones.bank"));
            Component body = firstWholeFit(minecraft.f_91062_, 78,
                    Component.m_237110_("screen.jalvoto_smartphones.bank.notification.hud_body", BankCurrency.format(amountCents), senderName),
                    Component.m_237113_("+ " + BankCurrency.format(amountCents)),
                    Component.m_237113_("+ " + BankCurrency.formatCompact(amountCents)));
            HUD_QUEUE.addLast(new PhoneNotification(title, body, "bank"));
        }
    }

    public static void receiveMarketplaceMessage(String senderName, String listingTitle, boolean showVisualNotification) {
        if (!showVisualNotification) {
            return;
        }
        // The stored seller name is converted to its display form before it is put into the body
        // text.
        senderName = MarketplaceSellerIdentity.displayStoredName(senderName);
        PhoneNotification notification = new PhoneNotification(
                Component.m_237115_("app.jalvoto_smartphones.marketplace"),
                Component.m_237110_("screen.jalvoto_smartphones.marketplace.notification.body", senderName, listingTitle),
                "marketplace");
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof PhoneScreen) {
            enqueue(notification);
        } else {
            if (HUD_QUEUE.size() >= 3) {
                HUD_QUEUE.removeLast();
            }
            HUD_QUEUE.addLast(notification);
        }
    }

    /**
     * Counts persisted notifications of type "marketplace" in ClientPhoneState, not the queues
     * here, capped at 99 to match the message badge.
     */
    public static int marketplaceUnread() {
        return Math.min(99, (int) ClientPhoneState.get().notifications().stream()
                .filter(notification -> notification.type().equals("marketplace"))
                .count());
    }

    /**
     * No visual setting is checked, so a warning is always queued. It goes into both queues: the
     * phone copy shows while the screen is open, and the HUD copy waits because onHudRender draws
     * nothing while that same screen field is non-null.
     */
    public static void receiveBatteryWarning(int percent) {
        PhoneNotification notification = new PhoneNotification(Component.m_237115_("screen.jalvoto_smartphones.battery.notification_title"),
                Component.m_237110_("screen.jalvoto_smartphones.battery.notification_body", percent), "battery");
        enqueue(notification);
        if (HUD_QUEUE.size() >= 3) {
            HUD_QUEUE.removeLast();
        }
        HUD_QUEUE.addLast(notification);
    }

    /**
     * Wraps plain title/body pairs as kind "message", which render draws with the default bubble
     * icon.
     */
    private static void enqueue(Component title, Component body) {
        enqueue(new PhoneNotification(title, body, "message"));
    }

    private static void enqueue(PhoneNotification notification) {
        // Same replace-the-newest rule as the HUD queue, but with room for four.
        if (QUEUE.size() >= 4) {
            QUEUE.removeLast();
        }
        QUEUE.addLast(notification);
    }

    /**
     * Returns the larger of the local counter and the persisted unread messages addressed to the
     * owner, capped at 99. Persisted messages are only counted while f_91074_ is set. For example,
     * a counter of 2 with 5 persisted unread gives 5, and a counter of 3 with none persisted gives
     * 3.
     */
    public static int unreadMessages() {
        int persisted = 0;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            UUID ownId = ClientPhoneState.ownerId();
            persisted = (int) ClientPhoneState.get().messages().stream()
                    .filter(message -> !message.read() && message.recipient().equals(ownId)).count();
        }
        return Math.min(99, Math.max(unreadMessages, persisted));
    }

    public static void clearUnreadMessages() {
        // Only the local counter is reset; persisted unread messages still raise unreadMessages()
        // until they are marked read.
        unreadMessages = 0;
    }

    /**
     * Drops every pending and visible banner in both places but keeps the call HUD cache;
     * clearSession also resets that.
     */
    public static void clearAllNotifications() {
        unreadMessages = 0;
        QUEUE.clear();
        active = null;
        activeSince = -1L;
        HUD_QUEUE.clear();
        hudActive = null;
        hudActiveSince = -1L;
    }

    public static void clearSession() {
        // The call fields are reset the same way onHudRender resets them when no call is active,
        // plus the waveform arrays are zeroed.
        clearAllNotifications();
        callHudId = null;
        callHudAvatar = null;
        callHudGroupAvatars.clear();
        callHudParticipantKey = "";
        callHudVisibleSince = -1L;
        callWaveLastTargetAt = -1L;
        Arrays.fill(CALL_WAVE_LEVELS, 0);
        Arrays.fill(CALL_WAVE_TARGETS, 0);
    }

    public static void dismissUnreadMessages(int amount) {
        // Negative amounts count as zero and the result never goes below zero, so 3 minus 5 gives
        // 0.
        unreadMessages = Math.max(0, unreadMessages - Math.max(0, amount));
    }

    /**
     * Per-frame hook for the phone screen. A banner is promoted only when nothing is active, and
     * its clock starts at that frame, so time spent waiting in QUEUE does not shorten its display.
     */
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof PhoneScreen phone)) {
            return;
        }
        long now = Util.m_137550_();
        if (active == null) {
            active = QUEUE.pollFirst();
            if (active == null) {
                // With no banner, battery saver dimming still has to be drawn here, because this
                // frame returns early.
                renderBatterySaverDimming(event.getGuiGraphics(), phone);
                return;
            }
            activeSince = now;
        }
        String animationMode = ClientPhoneState.effectiveAnimationMode();
        // "off" removes both slides (only the 3200 ms hold remains); "reduced" uses 100 ms in and
        // 120 ms out; any other mode uses the full values.
        long slideIn = animationMode.equals("off") ? 0L : animationMode.equals("reduced") ? 100L : SLIDE_IN_MILLIS;
        long slideOut = animationMode.equals("off") ? 0L : animationMode.equals("reduced") ? 120L : SLIDE_OUT_MILLIS;
        long elapsed = now - activeSince;
        long total = slideIn + HOLD_MILLIS + slideOut;
        // After expiry, the call repeats this frame with the next queued banner. The recursion
        // goes only one level deep, because a freshly promoted banner has elapsed 0, which is
        // below any total of at least 3200 ms.
        if (elapsed >= total) {
            active = null;
            activeSince = -1L;
            // Move straight on to the next queued notification, if any.
            onScreenRender(event);
            return;
        }
        // Dimming is drawn before the banner so the banner sits over it rather than being
        // darkened.
        renderBatterySaverDimming(event.getGuiGraphics(), phone);

        // Slide-in eases out with 1 - (1 - p)², so halfway through a 240 ms slide (120 ms) it is
        // 0.75 visible. Slide-out falls with 1 - p², also 0.75 at its midpoint. The slideIn > 0
        // test avoids dividing by zero when animations are off.
        float visibility;
        if (slideIn > 0L && elapsed < slideIn) {
            float progress = (float) elapsed / slideIn;
            visibility = 1.0F - (1.0F - progress) * (1.0F - progress);
        } else if (elapsed < slideIn + HOLD_MILLIS || slideOut == 0L) {
            visibility = 1.0F;
        } else {
            float progress = (float) (elapsed - slideIn - HOLD_MILLIS) / slideOut;
            visibility = 1.0F - progress * progress;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280588_(phone.phoneX, phone.phoneY + 16, phone.phoneX + phone.phoneWidth, phone.phoneY + phone.phoneHeight);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 500.0F);
        // Visibility is clamped so render's position interpolation stays between its hidden and
        // shown positions.
        render(graphics, phone, active, Math.max(0.0F, Math.min(1.0F, visibility)));
        graphics.m_280168_().m_85849_();
        graphics.m_280618_();
    }

    /**
     * Draws only in battery saver mode: a translucent black layer over the phone area below its
     * top 16 pixels, using the same rectangle bounds as the banner area.
     */
    private static void renderBatterySaverDimming(GuiGraphics graphics, PhoneScreen phone) {
        if (!ClientPhoneState.batterySaver()) {
            return;
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 450.0F);
        graphics.m_280509_(phone.phoneX, phone.phoneY + 16, phone.phoneX + phone.phoneWidth,
                phone.phoneY + phone.phoneHeight, 0x50000000);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Per-frame HUD hook. It draws nothing while any screen is open, while f_91074_ is null, or
     * while f_92062_ is set. Outside a connected or incoming call it resets the call cache, so the
     * next call gets a fresh avatar, slide-in and waveform timing.
     */
    public static void onHudRender(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null || minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        long now = Util.m_137550_();
        ClientCallState.CallView call = ClientCallState.get();
        boolean activeCall = call.state() == PhoneCallState.CONNECTED;
        boolean incomingCall = call.state() == PhoneCallState.INCOMING;
        if (!activeCall && !incomingCall) {
            callHudId = null;
            callHudAvatar = null;
            callHudGroupAvatars.clear();
            callHudParticipantKey = "";
            callHudVisibleSince = -1L;
            callWaveLastTargetAt = -1L;
        }
        // The HUD banner clock also starts on promotion rather than on arrival.
        if (hudActive == null) {
            hudActive = HUD_QUEUE.pollFirst();
            if (hudActive != null) {
                hudActiveSince = now;
            }
        }
        if (hudActive != null) {
            String mode = ClientPhoneState.effectiveAnimationMode();
            // HUD banners are shorter than the phone ones: full mode is 190 + 2700 + 230 = 3120
            // ms, reduced is 90 + 2700 + 100, and off is just the 2700 ms hold.
            long slideIn = mode.equals("off") ? 0L : mode.equals("reduced") ? 90L : 190L;
            long hold = 2700L;
            long slideOut = mode.equals("off") ? 0L : mode.equals("reduced") ? 100L : 230L;
            long elapsed = now - hudActiveSince;
            // Unlike the phone path, the next banner is promoted in place and elapsed is reset to
            // 0, so it starts its slide-in in this same frame. If nothing is waiting, hudActive
            // becomes null and nothing is drawn.
            if (elapsed >= slideIn + hold + slideOut) {
                hudActive = HUD_QUEUE.pollFirst();
                hudActiveSince = hudActive == null ? -1L : now;
                elapsed = 0L;
            }
            if (hudActive != null) {
                float visibility;
                if (slideIn > 0L && elapsed < slideIn) {
                    float progress = (float) elapsed / slideIn;
                    visibility = 1.0F - (1.0F - progress) * (1.0F - progress);
                } else if (elapsed < slideIn + hold || slideOut == 0L) {
                    visibility = 1.0F;
                } else {
                    float progress = (float) (elapsed - slideIn - hold) / slideOut;
                    visibility = 1.0F - progress * progress;
                }
                // Lift the banner above the call HUD while a call is shown.
                renderHud(event.getGuiGraphics(), hudActive, Math.max(0.0F, Math.min(1.0F, visibility)),
                        activeCall || incomingCall ? 48 : 0);
            }
        }
        // The call overlays are drawn after the banner, and only one of them per frame, depending
        // on the call state.
        if (activeCall) {
            renderActiveCallHud(event.getGuiGraphics(), call, now);
        } else if (incomingCall) {
            renderIncomingCallHud(event.getGuiGraphics(), call, now);
        }
    }

    /**
     * Slides the banner in horizontally from off the left edge. x runs from -122 at visibility 0
     * to 8 at visibility 1; at 0.5 it is round(-122 + 130 × 0.5) = -57. y counts up from the value
     * of graphics.m_280206_() minus the height, a 10 px margin and bottomOffset.
     */
    private static void renderHud(GuiGraphics graphics, PhoneNotification notification, float visibility, int bottomOffset) {
        Minecraft minecraft = Minecraft.m_91087_();
        int width = 118;
        int height = 31;
        int shownX = 8;
        int x = Math.round(-width - 4 + (shownX + width + 4) * visibility);
        int y = graphics.m_280206_() - height - 10 - bottomOffset;
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int background = dark ? 0xE51B2420 : 0xECF5F3EC;
        int titleColor = dark ? 0xFFFFFFFF : 0xFF25372F;
        int bodyColor = dark ? 0xFFC6CECA : 0xFF66736D;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 500.0F);
        // The same shape is drawn twice: first a darker copy offset by 3 px as a shadow, then the
        // background over it.
        fillPixelRounded(graphics, x + 3, y + 3, x + width + 3, y + height + 3, 0x66000000);
        fillPixelRounded(graphics, x, y, x + width, y + height, background);
        if (notification.kind().equals("battery")) {
            // The icon fill turns red at 25 % or below and amber above that. The body is clipped
            // to the 78 px text area.
            renderBatteryIcon(graphics, x + 8, y + 8, 20, ClientPhoneState.batteryPercent() <= 25 ? 0xFFE45555 : 0xFFE0B24F);
            PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, notification.title(), x + 35, y + 6,
                    width - 40, titleColor);
            String shortBody = PhoneTextRenderer.clip(minecraft.f_91062_, notification.body().getString(), width - 40);
            PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, Component.m_237113_(shortBody), x + 35, y + 20, bodyColor, false);
        } else if (notification.kind().equals("bank")) {
            // The title and body are drawn unclipped because receiveBankTransfer already chose
            // strings that fit the 78 px width where possible.
            graphics.m_280411_(SmartphoneApps.BANK.icon(), x + 7, y + 6, 20, 20, 0.0F, 0.0F, 32, 32, 32, 32);
            PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, notification.title(), x + 35, y + 6, titleColor, false);
            PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, notification.body(), x + 35, y + 20, bodyColor, false);
        } else if (notification.kind().equals("marketplace")) {
            graphics.m_280411_(SmartphoneApps.MARKETPLACE.icon(), x + 7, y + 6, 20, 20, 0.0F, 0.0F, 32, 32, 32, 32);
            PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, notification.title(), x + 35, y + 6, width - 40, titleColor);
            PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, notification.body(), x + 35, y + 20, width - 40, bodyColor);
        } else {
            // "message" and any unknown kind land here. The notification's own title and body are
            // not shown on the HUD: only the messages icon, a red "+" badge and a fixed
            // new-message line.
            graphics.m_280411_(SmartphoneApps.MESSAGES.icon(), x + 7, y + 6, 20, 20, 0.0F, 0.0F, 32, 32, 32, 32);
            graphics.m_280509_(x + 21, y + 2, x + 29, y + 12, 0xFFE34F55);
            graphics.m_280509_(x + 19, y + 4, x + 31, y + 10, 0xFFE34F55);
            PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, Component.m_237113_("+"), x + 25, y + 3, 0xFFFFFFFF);
            PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, Component.m_237115_("screen.jalvoto_smartphones.hud.new_message"), x + 35, y + 11, titleColor, false);
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Rebuilds the single avatar when the remote phone changes, which also restarts the slide-in
     * and forces new waveform targets.
     */
    private static void renderActiveCallHud(GuiGraphics graphics,
                                            ClientCallState.CallView call, long now) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!call.remotePhoneId().equals(callHudId) || callHudAvatar == null) {
            callHudId = call.remotePhoneId();
            callHudAvatar = new PlayerAvatar(call.remotePhoneId(), call.remoteName());
            callHudVisibleSince = now;
            callWaveLastTargetAt = -1L;
        }
        // Group calls show only connected participants. If none are connected yet, the whole list
        // is used so the grid is never empty when participants exist.
        List<PhoneCallUpdatePayload.Participant> groupParticipants =
                call.groupCall()
                        ? call.participants().stream()
                                .filter(participant -> participant.status().equals("connected"))
                                .toList()
                        : List.of();
        if (call.groupCall() && groupParticipants.isEmpty()) {
            groupParticipants = call.participants();
        }
        if (call.groupCall()) {
            ensureGroupHudAvatars(groupParticipants);
        }
        String mode = ClientPhoneState.effectiveAnimationMode();
        long slideIn = mode.equals("off") ? 0L : mode.equals("reduced") ? 90L : 190L;
        float visibility = 1.0F;
        if (slideIn > 0L && now - callHudVisibleSince < slideIn) {
            float progress = Math.max(0.0F, (float) (now - callHudVisibleSince) / slideIn);
            visibility = 1.0F - (1.0F - progress) * (1.0F - progress);
        }
        int width = 116;
        int height = 42;
        int shownX = 8;
        int x = Math.round(-width - 4 + (shownX + width + 4) * visibility);
        int y = graphics.m_280206_() - height - 10;
        // The timer uses wall-clock time against connectedAt, clamped at zero. Minutes are not
        // wrapped into hours: 125 s shows "02:05" and 3725 s shows "62:05".
        long seconds = Math.max(0L, (System.currentTimeMillis() - call.connectedAt()) / 1000L);
        String timer = String.format(Locale.ROOT, "%02d:%02d", seconds / 60L, seconds % 60L);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 500.0F);
        fillPixelRounded(graphics, x + 3, y + 3, x + width + 3, y + height + 3, 0x66000000);
        fillPixelRounded(graphics, x, y, x + width, y + height, 0xEB080D10);
        graphics.m_280637_(x + 1, y + 1, width - 2, height - 2, 0xFF283A3A);
        graphics.m_280509_(x + 2, y + 2, x + 4, y + height - 2, 0xFF7B4C96);
        int infoX;
        if (call.groupCall() && !groupParticipants.isEmpty()) {
            // Lay the participant faces out in a square-ish grid inside the 30px avatar box.
            int count = callHudGroupAvatars.size();
            // Five faces give 3 columns and 2 rows; faceSize is min(14, 30 / 3) = 10, so the grid
            // is 30 × 20 and is centred 5 px down. One face gives a 1 × 1 grid with faceSize
            // capped at 14, centred 8 px in. The floor of 6 keeps faces visible for large groups.
            int columns = Math.max(1, (int) Math.ceil(Math.sqrt(count)));
            int rows = Math.max(1, (count + columns - 1) / columns);
            int faceSize = Math.max(6, Math.min(14, 30 / Math.max(columns, rows)));
            int gridWidth = columns * faceSize;
            int gridHeight = rows * faceSize;
            int startX = x + 7 + (30 - gridWidth) / 2;
            int startY = y + 6 + (30 - gridHeight) / 2;
            graphics.m_280509_(x + 6, y + 5, x + 38, y + 37, 0xFF25222A);
            graphics.m_280637_(x + 6, y + 5, 32, 32, 0xFF4C5C54);
            for (int index = 0; index < callHudGroupAvatars.size(); index++) {
                int avatarX = startX + (index % columns) * faceSize;
                int avatarY = startY + (index / columns) * faceSize;
                callHudGroupAvatars.get(index).render(graphics, avatarX, avatarY, faceSize);
            }
            infoX = x + 47;
        } else {
            // Non-group calls, or group calls with no participants, fall back to the cached single
            // 28 px avatar.
            graphics.m_280509_(x + 6, y + 5, x + 38, y + 37, 0xFF25222A);
            callHudAvatar.render(graphics, x + 8, y + 7, 28);
            infoX = x + 47;
        }
        graphics.m_280509_(infoX - 7, y + 6, infoX - 6, y + height - 6, 0xFF273138);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, timer, infoX, y + 6, 0xFF8FE26F, false);
        // A width of 56 gives 56 / 4 = 14 bars.
        renderHudWaveform(graphics, infoX + 1, y + 29, 56, call.muted(), now);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Builds a key from each participant's phoneId, name and status, in list order. Avatars are
     * rebuilt only when the key changes, so they are reused across frames; a reordering or status
     * change also counts as a change.
     */
    private static void ensureGroupHudAvatars(List<PhoneCallUpdatePayload.Participant> participants) {
        String key = participants.stream()
                .map(participant -> participant.phoneId() + ":" + participant.name() + ":" + participant.status())
                .collect(Collectors.joining("|"));
        if (key.equals(callHudParticipantKey)) {
            return;
        }
        callHudParticipantKey = key;
        callHudGroupAvatars.clear();
        for (PhoneCallUpdatePayload.Participant participant : participants) {
            callHudGroupAvatars.add(new PlayerAvatar(participant.phoneId(), participant.name()));
        }
    }

    private static void renderIncomingCallHud(GuiGraphics graphics,
                                              ClientCallState.CallView call, long now) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Same caching as the active overlay, but the waveform timer is left alone because this
        // overlay has no waveform.
        if (!call.remotePhoneId().equals(callHudId) || callHudAvatar == null) {
            callHudId = call.remotePhoneId();
            callHudAvatar = new PlayerAvatar(call.remotePhoneId(), call.remoteName());
            callHudVisibleSince = now;
        }
        String mode = ClientPhoneState.effectiveAnimationMode();
        long slideIn = mode.equals("off") ? 0L : mode.equals("reduced") ? 90L : 190L;
        float visibility = 1.0F;
        if (slideIn > 0L && now - callHudVisibleSince < slideIn) {
            float progress = Math.max(0.0F, (float) (now - callHudVisibleSince) / slideIn);
            visibility = 1.0F - (1.0F - progress) * (1.0F - progress);
        }
        int width = 164;
        int height = 42;
        int shownX = 8;
        int x = Math.round(-width - 4 + (shownX + width + 4) * visibility);
        int y = graphics.m_280206_() - height - 10;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 500.0F);
        fillPixelRounded(graphics, x + 3, y + 3, x + width + 3, y + height + 3, 0x66000000);
        fillPixelRounded(graphics, x, y, x + width, y + height, 0xEB101715);
        graphics.m_280637_(x + 1, y + 1, width - 2, height - 2, 0xFF35423C);
        graphics.m_280509_(x + 2, y + 2, x + 5, y + height - 2, 0xFF54B970);
        graphics.m_280509_(x + 7, y + 5, x + 39, y + 37, 0xFF25222A);
        callHudAvatar.render(graphics, x + 9, y + 7, 28);
        graphics.m_280509_(x + 42, y + 6, x + 43, y + height - 6, 0xFF34413B);
        PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, Component.m_237115_(call.groupCall()
                ? "screen.jalvoto_smartphones.phone.state.incoming_group"
                : "screen.jalvoto_smartphones.phone.state.incoming"), x + 49, y + 7, width - 57, 0xFF72D884);
        // A group call with a non-blank callName shows that name. Otherwise remoteName is shown,
        // or the calling text if remoteName is blank. The result is clipped to the 107 px text
        // column.
        String caller = call.groupCall() && !call.callName().isBlank() ? call.callName() : call.remoteName().isBlank()
                ? Component.m_237115_("screen.jalvoto_smartphones.phone.calling").getString() : call.remoteName();
        caller = PhoneTextRenderer.clip(minecraft.f_91062_, caller, width - 57);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, caller, x + 49, y + 24, 0xFFF0F4F2, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Bars are 2 px wide on a 4 px pitch; the count is width / 4, at least 1 and at most 28. In
     * battery saver mode every bar is flat (1 px muted, 2 px otherwise) and neither array is
     * touched.
     */
    private static void renderHudWaveform(GuiGraphics graphics, int x, int centerY, int width,
                                          boolean muted, long now) {
        int color = muted ? 0xFF59425F : 0xFF8C57B5;
        int bars = Math.min(CALL_WAVE_LEVELS.length, Math.max(1, width / 4));
        if (ClientPhoneState.batterySaver()) {
            for (int index = 0; index < bars; index++) {
                int height = muted ? 1 : 2;
                graphics.m_280509_(x + index * 4, centerY - height, x + index * 4 + 2, centerY + height + 1, color);
            }
            return;
        }
        // Pick new random bar targets every 85ms; the bars ease towards them each frame.
        if (callWaveLastTargetAt < 0L || now - callWaveLastTargetAt >= 85L) {
            callWaveLastTargetAt = now;
            // previous links each bar to its left neighbour so the shape is smooth rather than
            // pure noise. The sine "breath" term shifts with time and bar index. For example,
            // random 0.5, previous 0.4 and breath 1.0 give 0.275 + 0.1 + 0.2 = 0.575, which is
            // then clamped to 0.08..1.
            float previous = 0.25F + CALL_WAVE_RANDOM.nextFloat() * 0.45F;
            for (int index = 0; index < bars; index++) {
                float random = 0.12F + CALL_WAVE_RANDOM.nextFloat() * 0.88F;
                float breath = 0.55F + 0.45F * (float) Math.sin(now / 310.0D + index * 0.47D);
                float target = random * 0.55F + previous * 0.25F + breath * 0.20F;
                CALL_WAVE_TARGETS[index] = Math.max(0.08F, Math.min(1.0F, target));
                previous = target;
            }
        }
        for (int index = 0; index < bars; index++) {
            // Each frame a level closes 28 % of the gap to its target, so the rate depends on
            // frame rate: 0.2 towards 0.7 becomes 0.34. Height is then 1 + round(0.34 × 8) = 4,
            // drawn from centerY - 4 to centerY + 5. Muted bars stay 1 px while their levels keep
            // easing.
            CALL_WAVE_LEVELS[index] += (CALL_WAVE_TARGETS[index] - CALL_WAVE_LEVELS[index]) * 0.28F;
            int height = muted ? 1 : 1 + Math.round(CALL_WAVE_LEVELS[index] * 8);
            graphics.m_280509_(x + index * 4, centerY - height, x + index * 4 + 2, centerY + height + 1, color);
        }
    }

    /**
     * Slides the in-phone banner down from just above the 16 px top strip to 4 px below it. With
     * phoneY 100, hiddenY is 74 and shownY is 120, so visibility 0.75 gives round(74 + 46 × 0.75)
     * = 109.
     */
    private static void render(GuiGraphics graphics, PhoneScreen phone, PhoneNotification notification, float visibility) {
        Minecraft minecraft = Minecraft.m_91087_();
        int width = phone.phoneWidth - 20;
        int height = 40;
        int x = phone.phoneX + 10;
        int hiddenY = phone.phoneY + 16 - height - 2;
        int shownY = phone.phoneY + 16 + 4;
        int y = Math.round(hiddenY + (shownY - hiddenY) * visibility);

        PhoneSettings settings = ClientPhoneState.get().settings();
        boolean dark = settings.themeMode().equals("dark");
        // High contrast replaces both themes with near-black or white backgrounds and makes the
        // body colour the same as the title colour.
        int background = settings.highContrast() ? dark ? 0xFF050706 : 0xFFFFFFFF : dark ? 0xFF323A37 : 0xFFF5F3EC;
        int titleColor = settings.highContrast() ? dark ? 0xFFFFFFFF : 0xFF050706 : dark ? 0xFFFFFFFF : 0xFF25372F;
        int bodyColor = settings.highContrast() ? titleColor : dark ? 0xFFC6CECA : 0xFF66736D;
        fillPixelRounded(graphics, x + 3, y + 3, x + width + 3, y + height + 3, 0x66000000);
        fillPixelRounded(graphics, x, y, x + width, y + height, background);
        // A 3 px strip in the user's accent colour marks the left edge.
        graphics.m_280509_(x, y + 3, x + 3, y + height - 3, ClientPhoneState.get().settings().accentColor());

        int iconX = x + 9;
        int iconY = y + 10;
        if (notification.kind().equals("battery")) {
            renderBatteryIcon(graphics, iconX, iconY, 20, ClientPhoneState.batteryPercent() <= 25 ? 0xFFE45555 : 0xFFE0B24F);
        } else if (notification.kind().equals("bank")) {
            graphics.m_280411_(SmartphoneApps.BANK.icon(), iconX, iconY, 20, 20, 0.0F, 0.0F, 32, 32, 32, 32);
        } else if (notification.kind().equals("marketplace")) {
            graphics.m_280411_(SmartphoneApps.MARKETPLACE.icon(), iconX, iconY, 20, 20, 0.0F, 0.0F, 32, 32, 32, 32);
        } else {
            // Default icon for "message" and any other kind: a speech bubble built from three
            // rectangles.
            graphics.m_280509_(iconX + 2, iconY + 2, iconX + 16, iconY + 12, 0xFF5D91E8);
            graphics.m_280509_(iconX + 4, iconY + 4, iconX + 14, iconY + 9, 0xFF9FD0FF);
            graphics.m_280509_(iconX + 5, iconY + 12, iconX + 9, iconY + 15, 0xFF3971B5);
        }
        // Bank text is swapped for shorter generic labels when the full text does not fit the
        // width - 44 text area, instead of being clipped mid-word like the other kinds.
        if (notification.kind().equals("bank")) {
            Component title = firstWholeFit(minecraft.f_91062_, width - 44, notification.title(),
                    Component.m_237115_("app.jalvoto_smartphones.bank"));
            Component body = firstWholeFit(minecraft.f_91062_, width - 44, notification.body(),
                    Component.m_237115_("screen.jalvoto_smartphones.bank.notification.received"));
            PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, title, x + 34, y + 7, titleColor, false);
            PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, body, x + 34, y + 23, bodyColor, false);
        } else {
            PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, notification.title(), x + 34, y + 7, width - 44, titleColor);
            String body = PhoneTextRenderer.clip(minecraft.f_91062_, notification.body().getString(), width - 44);
            PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, body, x + 34, y + 23, bodyColor, false);
        }
    }

    /** Returns the first candidate that fits unclipped in the given width, or the last one otherwise. */
    private static Component firstWholeFit(Font font, int width,
                                           Component... candidates) {
        // The fit test uses PhoneTextRenderer's available width rather than the raw width. Every
        // caller here passes at least two candidates, so the final fallback always has an element
        // to return.
        int available = PhoneTextRenderer.availableWidth(width);
        for (Component candidate : candidates) {
            if (font.m_92852_(candidate) <= available) {
                return candidate;
            }
        }
        return candidates[candidates.length - 1];
    }

    /**
     * Three overlapping rectangles make stepped corners: full width only from top + 3 to bottom -
     * 3, 1 px inset from top + 1, and 3 px inset across the full height. This leaves each corner
     * cut by a small staircase.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right,
                                         int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }

    private static void renderBatteryIcon(GuiGraphics graphics, int x, int y, int width,
                                          int color) {
        // The outline is 12 px tall, with a 2 px nub on the right and a dark interior. The fill is
        // proportional to the charge over width - 10 px: at width 20, 25 % gives round(2.5) = 3
        // px, and the fill is never less than 1 px, even at 0 %.
        int height = 12;
        graphics.m_280509_(x + 1, y, x + width - 3, y + 1, 0xFFE7E9E3);
        graphics.m_280509_(x, y + 1, x + width - 2, y + height - 1, 0xFFE7E9E3);
        graphics.m_280509_(x + 1, y + height - 1, x + width - 3, y + height, 0xFFE7E9E3);
        graphics.m_280509_(x + width - 2, y + 4, x + width, y + height - 4, 0xFFE7E9E3);
        graphics.m_280509_(x + 3, y + 3, x + width - 5, y + height - 3, 0xFF242B28);
        int fill = Math.max(1, Math.round((width - 10) * ClientPhoneState.batteryPercent() / 100.0F));
        graphics.m_280509_(x + 4, y + 4, x + 4 + fill, y + height - 4, color);
    }

    /**
     * kind selects the icon and layout in render and renderHud: "battery", "bank" and
     * "marketplace" are recognised, and anything else is drawn as a message.
     */
    private record PhoneNotification(Component title,
                                     Component body,
                                     String kind) {
    }
}
