/*
 * Holds the phone behind a PIN until it matches the lockPin stored in ClientPhoneState settings.
 * m_7856_ builds an input that takes digits only and an unlock button, and both the button and
 * Enter call unlock(). A correct PIN opens the call screen if a call is active, otherwise the
 * stored destination or a new HomeScreen. A wrong PIN clears the field and sets a status line.
 * Rendering draws the lock wallpaper, then a padlock, a scaled clock, and one notification card,
 * which shows the active call in place of any messages.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.call.PhoneCallState;
import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneNotificationEntry;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class PhoneLockScreen extends PhoneScreen {
    /**
     * Screen to open after a correct PIN; it may be null, in which case a new HomeScreen is opened
     * instead.
     */
    private final Screen destination;
    private EditBox pinInput;
    /**
     * Set from m_237119_() at first; it is drawn only while its string is non-empty, and a failed
     * attempt replaces it with the incorrect-PIN text.
     */
    private Component status = Component.m_237119_();

    public PhoneLockScreen(Screen destination) {
        super(Component.m_237115_("screen.jalvoto_smartphones.locked"));
        this.destination = destination;
    }

    @Override protected boolean homeButtonEnabled() { return false; }
    @Override protected boolean notificationCenterEnabled() { return false; }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.pinInput = new CenteredPinEditBox(this.f_96547_, this.phoneX + 64, this.phoneY + 216, 112, 22, Component.m_237115_("screen.jalvoto_smartphones.settings.pin"));
        this.pinInput.m_94199_(4);
        // The filter accepts a value only if every character is a digit; an empty string passes
        // because allMatch on an empty stream is true, so the field can still be cleared.
        this.pinInput.m_94153_(value -> value.chars().allMatch(Character::isDigit));
        m_142416_(this.pinInput);
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.unlock"), button -> unlock()).bounds(this.phoneX + 64, this.phoneY + 247, 112, 22).build());
        // The field gets m_264313_ here and again after a failed attempt, and the Enter handling
        // below submits only when m_93696_() on this field is true.
        m_264313_(this.pinInput);
    }

    private void unlock() {
        // This is an exact String comparison, so the entry must match the stored PIN character for
        // character.
        if (this.pinInput.m_94155_().equals(ClientPhoneState.get().settings().lockPin())) {
            // An active call takes priority over the destination, which is passed on to the call
            // screen.
            if (ClientCallState.active()) f_96541_.m_91152_(new PhoneCallScreen(this.destination));
            else f_96541_.m_91152_(this.destination == null ? new HomeScreen() : this.destination);
        } else {
            // On a mismatch the entry is wiped and the status text is set; it is drawn in red near
            // the bottom of the phone.
            this.pinInput.m_94144_("");
            this.status = Component.m_237115_("screen.jalvoto_smartphones.incorrect_pin");
            m_264313_(this.pinInput);
        }
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Enter or keypad Enter submits the PIN
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && this.pinInput.m_93696_()) { unlock(); return true; }
        // Any other key, or Enter while m_93696_() is false on the field, falls through to the
        // parent handling.
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // The parent background is drawn first, so the lock wallpaper lands on top of it inside
        // the phone rectangle.
        super.m_280273_(graphics);
        LockWallpaperRenderer.render(graphics, this.phoneX, this.phoneY, this.phoneWidth, this.phoneHeight,
                ClientPhoneState.get().settings().lockWallpaper());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderStatusBar(graphics);
        renderLockIcon(graphics, this.phoneX + this.phoneWidth / 2, this.phoneY + 78);
        // The clock needs the world's time, so it is skipped while f_91073_ is null.
        if (f_96541_.f_91073_ != null) {
            String time = phoneTime(f_96541_.f_91073_.m_46468_(), ClientPhoneState.get().settings().twentyFourHourTime());
            // The text is drawn under a 1.8x scale bracketed by the m_280168_() calls, so its
            // anchor is divided by the same factor. For example, with phoneX 100 and phoneWidth
            // 240 the centre 220 becomes round(122.2) = 122, which lands at about 220 on screen
            // once scaled.
            float timeScale = 1.8F;
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(timeScale, timeScale, 1.0F);
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, time,
                    Math.round((this.phoneX + this.phoneWidth / 2f) / timeScale), Math.round((this.phoneY + 112f) / timeScale),
                    0xFFFFFFFF);
            graphics.m_280168_().m_85849_();
        }
        renderLockedNotification(graphics);
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.enter_pin"),
                this.phoneX + this.phoneWidth / 2, this.phoneY + 193, 0xFFFFFFFF);
        if (!this.status.getString().isEmpty())
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, this.status, this.phoneX + this.phoneWidth / 2, this.phoneY + 280, 0xFFFF7770);
    }

    private void renderLockedNotification(GuiGraphics graphics) {
        if (ClientCallState.active()) {
            renderCallNotification(graphics, ClientCallState.get());
            return;
        }
        // Direct-message entries are kept only while they still have unread messages; every other
        // type passes.
        List<PhoneNotificationEntry> notifications = ClientPhoneState.get().notifications().stream()
            .filter(this::notificationStillRelevant)
            .toList();
        if (notifications == null || notifications.isEmpty()) return;
        // Only the first remaining entry is shown, and with none left no card is drawn.
        PhoneNotificationEntry notification = notifications.get(0);
        String privacy = ClientPhoneState.get().settings().lockNotificationPrivacy();
        Component title;
        Component body;
        // In "hidden" mode only a count and an unlock hint appear. "sender" keeps the title but
        // replaces the body. Any other value shows full content, and group messages are prefixed
        // with the sender's name and a colon.
        if (privacy.equals("hidden")) {
            // The count covers all relevant entries, not just the first, and is capped, so 140
            // entries display as 99.
            title = Component.m_237110_("screen.jalvoto_smartphones.lock_notifications.count", Math.min(99, notifications.size()));
            body = Component.m_237115_("screen.jalvoto_smartphones.lock_notifications.unlock");
        } else {
            boolean bank = notification.type().equals("bank");
            title = bank ? Component.m_237115_("screen.jalvoto_smartphones.bank.notification.title") : Component.m_237113_(notification.sourceName());
            body = privacy.equals("sender") ? Component.m_237115_("screen.jalvoto_smartphones.lock_notifications.hidden_content") :
                   bank ? Component.m_237110_("screen.jalvoto_smartphones.bank.notification.body", notification.body(), notification.senderName()) :
                   Component.m_237113_(notification.type().equals("group") ? notification.senderName() + ": " + notification.body() : notification.body());
        }
        // The card is the phone width minus 18 pixels on each side. Overlapping rectangles give it
        // trimmed corners and a shadow offset by 3 pixels, plus a 3-pixel accent strip at the left
        // edge.
        int x = this.phoneX + 18, y = this.phoneY + 143, width = this.phoneWidth - 36;
        graphics.m_280509_(x + 3, y + 3, x + width + 3, y + 38, 0x55000000);
        graphics.m_280509_(x + 3, y, x + width - 3, y + 36, 0xCC202724);
        graphics.m_280509_(x, y + 3, x + width, y + 33, 0xCC202724);
        // Bank and marketplace entries use fixed strip shades; all other types use the accent
        // colour from settings.
        graphics.m_280509_(x, y + 4, x + 3, y + 32, notification.type().equals("bank") ? 0xFF4DAA72 : notification.type().equals("marketplace") ? 0xFFE08A4B : ClientPhoneState.get().settings().accentColor());
        // Both lines are clipped to width minus 26, so text that starts at x+10 stays clear of the
        // right edge.
        String titleText = PhoneTextRenderer.clip(this.f_96547_, title.getString(), width - 26);
        String bodyText = PhoneTextRenderer.clip(this.f_96547_, body.getString(), width - 26);
        PhoneTextRenderer.drawString(graphics, this.f_96547_, titleText, x + 10, y + 7, 0xFFFFFFFF, false);
        PhoneTextRenderer.drawString(graphics, this.f_96547_, bodyText, x + 10, y + 22, 0xFFD2D9D5, false);
    }

    /**
     * A direct notification stays visible only while there is an unread message from its source to
     * this owner, so reading that chat removes it from the lock screen.
     */
    private boolean notificationStillRelevant(PhoneNotificationEntry notification) {
        if (!notification.type().equals("direct")) return true;
        UUID ownId = ClientPhoneState.ownerId();
        return ClientPhoneState.get().messages().stream().anyMatch(message ->
            !message.read() && message.sender().equals(notification.sourceId()) && message.recipient().equals(ownId));
    }

    private void renderCallNotification(GuiGraphics graphics, ClientCallState.CallView call) {
        int x = this.phoneX + 18, y = this.phoneY + 143, width = this.phoneWidth - 36;
        // INCOMING gets one accent shade and every other state gets the other.
        int accent = call.state() == PhoneCallState.INCOMING ? 0xFFE3B452 : 0xFF63C77B;
        graphics.m_280509_(x + 3, y + 3, x + width + 3, y + 41, 0x55000000);
        graphics.m_280509_(x + 3, y, x + width - 3, y + 39, 0xDE151D1A);
        graphics.m_280509_(x, y + 3, x + width, y + 36, 0xDE151D1A);
        graphics.m_280509_(x, y + 4, x + 3, y + 35, accent);
        renderCallIcon(graphics, x + 10, y + 10, accent);
        // For a group call with a non-blank name, that name is shown; otherwise the remote name is
        // shown, falling back to the translated calling text when it is blank.
        String remote = call.groupCall() && !call.callName().isBlank() ? call.callName() : call.remoteName().isBlank()
            ? Component.m_237115_("screen.jalvoto_smartphones.phone.calling").getString() : call.remoteName();
        // Text starts at x+39 to leave room for the icon, so 50 pixels are taken off the width for
        // clipping here and for the detail line.
        remote = PhoneTextRenderer.clip(this.f_96547_, remote, width - 50);
        Component detail;
        if (call.state() == PhoneCallState.INCOMING) {
            detail = Component.m_237115_(call.groupCall() ? "screen.jalvoto_smartphones.phone.state.incoming_group"
                : "screen.jalvoto_smartphones.lock_call.incoming");
        } else if (call.state() == PhoneCallState.CONNECTED) {
            // Elapsed seconds since connectedAt, clamped so a connectedAt later than the current
            // time shows 00:00; for example, 125000 ms gives 125 s, formatted as 02:05.
            long seconds = Math.max(0L, (System.currentTimeMillis() - call.connectedAt()) / 1000L);
            detail = Component.m_237110_("screen.jalvoto_smartphones.lock_call.active",
                String.format(Locale.ROOT, "%02d:%02d", seconds / 60L, seconds % 60L));
        } else {
            // Any state other than INCOMING or CONNECTED is labelled as outgoing.
            detail = Component.m_237115_("screen.jalvoto_smartphones.lock_call.outgoing");
        }
        PhoneTextRenderer.drawString(graphics, this.f_96547_, remote, x + 39, y + 7, 0xFFFFFFFF, false);
        String detailText = PhoneTextRenderer.clip(this.f_96547_, detail.getString(), width - 50);
        PhoneTextRenderer.drawString(graphics, this.f_96547_, detailText, x + 39, y + 23, 0xFFD2D9D5, false);
    }

    /**
     * Four overlapping blocks step down and to the right, forming the icon inside a box about 20
     * by 17 pixels from (x, y).
     */
    private static void renderCallIcon(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x + 1, y + 2, x + 6, y + 8, color);
        graphics.m_280509_(x + 5, y + 6, x + 10, y + 13, color);
        graphics.m_280509_(x + 9, y + 11, x + 16, y + 17, color);
        graphics.m_280509_(x + 14, y + 9, x + 20, y + 15, color);
    }

    /**
     * A padlock centred on cx with its shackle top at y. The first two rectangles form the body,
     * the next three form the shackle, and the last draws a dark keyhole slot.
     */
    private void renderLockIcon(GuiGraphics graphics, int cx, int y) {
        int color = 0xFFFFFFFF;
        graphics.m_280509_(cx - 7, y + 7, cx + 7, y + 20, color);
        graphics.m_280509_(cx - 9, y + 10, cx + 9, y + 19, color);
        graphics.m_280509_(cx - 5, y + 2, cx - 3, y + 9, color);
        graphics.m_280509_(cx + 3, y + 2, cx + 5, y + 9, color);
        graphics.m_280509_(cx - 3, y, cx + 3, y + 2, color);
        graphics.m_280509_(cx - 2, y + 12, cx + 2, y + 17, 0xFF314039);
    }
}
