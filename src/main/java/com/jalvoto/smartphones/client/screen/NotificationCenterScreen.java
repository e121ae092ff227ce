/*
 * Shows the phone's notification history as pages of four rows, one row per distinct type and
 * source pair, and opens the matching screen when a row is clicked. The list is regrouped from
 * ClientPhoneState on every build, every frame and every scroll, so the page index is the only
 * state kept across rebuilds, and each build clamps it. Opening a row or clearing all sends a
 * DismissNotificationsPayload to the server and updates PhoneNotificationOverlay locally. The
 * render pass compares ClientPhoneState.revision() with the value seen at build time, rebuilds the
 * widgets when it differs, and clears the status line.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.MarketplaceConversation;
import com.jalvoto.smartphones.data.PhoneNotificationEntry;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.DismissNotificationsPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NotificationCenterScreen extends PhoneScreen {
    /**
     * Rows per page; the build loop, the page count and the scroll handler all divide by this.
     */
    private static final int PAGE_SIZE = 4;

    private final Screen previous;
    private int page;
    /**
     * Revision seen at the last build; render rebuilds when ClientPhoneState reports a different
     * one.
     */
    private long observedRevision;
    /**
     * Feedback text drawn near the bottom; an empty string means nothing is drawn, and a revision
     * change resets it to empty.
     */
    private Component status = Component.m_237119_();

    public NotificationCenterScreen(Screen previous) {
        super(Component.m_237115_("screen.jalvoto_smartphones.notifications.title"));
        this.previous = previous;
    }

    @Override
    protected boolean notificationCenterEnabled() {
        return false;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recorded before the rows are built from the same state, so render only rebuilds after a
        // later change, not straight after this build.
        observedRevision = ClientPhoneState.revision();
        // With no previous screen, the back button opens a new HomeScreen.
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(previous == null ? new HomeScreen() : previous))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());

        List<NotificationGroup> groups = groupedNotifications();
        // Ceiling division with a floor of one page: 9 groups give (9 + 3) / 4 = 3 pages, and 0
        // groups still give 1 page.
        int pageCount = Math.max(1, (groups.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // The group count can shrink between rebuilds, for example after a dismissal, so the
        // stored page is pulled back into 0..pageCount-1.
        page = Math.max(0, Math.min(pageCount - 1, page));
        int start = page * PAGE_SIZE;
        int y = phoneY + 50;
        for (int index = start; index < Math.min(groups.size(), start + PAGE_SIZE); index++) {
            NotificationGroup group = groups.get(index);
            // Each row is 52 pixels tall and placed 55 apart, starting 50 below the phone top, so
            // four rows end above the pager at phoneY + 276.
            m_142416_(new NotificationHistoryRowButton(phoneX + 10, y, phoneWidth - 20, group.latest().type(),
                    group.latest().sourceId(), notificationTitle(group.latest()), preview(group),
                    relativeTime(group.latest().createdAt()), group.count(), () -> open(group)));
            y += 55;
        }

        if (pageCount > 1) {
            PhoneButton previousPage = m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                page--;
                m_232761_();
            }).bounds(phoneX + 55, phoneY + 276, 28, 18).build());
            // The left arrow is set active only when an earlier page exists.
            previousPage.f_93623_ = page > 0;

            PhoneButton nextPage = m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                page++;
                m_232761_();
            }).bounds(phoneX + phoneWidth - 83, phoneY + 276, 28, 18).build());
            // The right arrow is set active only when page + 1 is still below the page count.
            nextPage.f_93623_ = page + 1 < pageCount;
        }

        PhoneButton clear = m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.notifications.clear_all"), button -> clearAll())
                .bounds(phoneX + 60, phoneY + 304, phoneWidth - 120, 20)
                .build());
        // Clear-all is set active only when there is at least one group.
        clear.f_93623_ = !groups.isEmpty();
    }

    /**
     * The LinkedHashMap keeps the first-seen order of keys, so groups come out in the order their
     * first entry appears in the state list; a null list gives an empty result.
     */
    private List<NotificationGroup> groupedNotifications() {
        Map<NotificationKey, NotificationGroup> grouped = new LinkedHashMap<>();
        List<PhoneNotificationEntry> entries = ClientPhoneState.get().notifications();
        if (entries == null) {
            return List.of();
        }
        for (PhoneNotificationEntry entry : entries) {
            NotificationKey key = new NotificationKey(entry.type(), entry.sourceId());
            NotificationGroup current = grouped.get(key);
            if (current == null) {
                grouped.put(key, new NotificationGroup(entry, 1));
            } else {
                // A repeat key keeps the entry that was stored first as latest and only raises the
                // count, so three entries from one source give one group with count 3.
                grouped.put(key, new NotificationGroup(current.latest(), current.count() + 1));
            }
        }
        return new ArrayList<>(grouped.values());
    }

    /**
     * Bank entries use a translated body that takes the body and sender name; group entries prefix
     * the sender's name; every other type shows the body alone.
     */
    private Component preview(NotificationGroup group) {
        PhoneNotificationEntry latest = group.latest();
        if (latest.type().equals("bank")) {
            return Component.m_237110_("screen.jalvoto_smartphones.bank.notification.body", new Object[]{latest.body(), latest.senderName()});
        }
        return latest.type().equals("group")
                ? Component.m_237113_(latest.senderName() + ": " + latest.body())
                : Component.m_237113_(latest.body());
    }

    /**
     * Bank rows get a fixed translated title; every other type shows the entry's source name.
     */
    private Component notificationTitle(PhoneNotificationEntry entry) {
        return entry.type().equals("bank")
                ? Component.m_237115_("screen.jalvoto_smartphones.bank.notification.title")
                : Component.m_237113_(entry.sourceName());
    }

    private Component relativeTime(long createdAt) {
        // A timestamp in the future is clamped to zero elapsed, so it shows as "now" rather than a
        // negative age.
        long elapsed = Math.max(0, System.currentTimeMillis() - createdAt);
        if (elapsed < 60_000L) {
            return Component.m_237115_("screen.jalvoto_smartphones.notifications.now");
        }
        long minutes = elapsed / 60_000L;
        // For example, 5,400,000 ms elapsed gives 90 minutes, which fails this check, and then 1
        // hour.
        if (minutes < 60) {
            return Component.m_237110_("screen.jalvoto_smartphones.notifications.minutes", new Object[]{minutes});
        }
        long hours = minutes / 60L;
        if (hours < 24) {
            return Component.m_237110_("screen.jalvoto_smartphones.notifications.hours", new Object[]{hours});
        }
        // Whole days, rounded down: 30 hours gives 1 day.
        return Component.m_237110_("screen.jalvoto_smartphones.notifications.days", new Object[]{hours / 24L});
    }

    /**
     * The dismissal is sent before the target is looked up, so the notifications are dismissed
     * even when the target screen cannot open.
     */
    private void open(NotificationGroup notification) {
        PhoneNotificationEntry latest = notification.latest();
        PacketDistributor.sendToServer(DismissNotificationsPayload.conversation(latest.type(), latest.sourceId()));
        if (latest.type().equals("direct") || latest.type().equals("group")) {
            // Only message types reduce the overlay's unread count, by the group's size.
            PhoneNotificationOverlay.dismissUnreadMessages(notification.count());
        }
        if (latest.type().equals("group")) {
            PhoneSnapshot.Group group = ClientPhoneState.get().groups().stream()
                    .filter(value -> value.id().equals(latest.sourceId()))
                    .findFirst()
                    .orElse(null);
            // A group missing from the current state leaves this screen open with an "unavailable"
            // status instead of opening a screen.
            if (group == null) {
                status = Component.m_237115_("screen.jalvoto_smartphones.notifications.unavailable");
                return;
            }
            f_96541_.m_91152_(new GroupConversationScreen(group));
            return;
        }
        if (latest.type().equals("call")) {
            f_96541_.m_91152_(new PhoneAppScreen());
            return;
        }
        if (latest.type().equals("bank")) {
            f_96541_.m_91152_(new BankScreen());
            return;
        }
        if (latest.type().equals("marketplace")) {
            // Marketplace notifications are matched by the conversation's notificationId, not by a
            // listing or buyer id.
            MarketplaceConversation conversation = ClientPhoneState.get().marketplaceChats().stream()
                    .filter(value -> value.notificationId().equals(latest.sourceId()))
                    .findFirst()
                    .orElse(null);
            if (conversation == null) {
                status = Component.m_237115_("screen.jalvoto_smartphones.notifications.unavailable");
                return;
            }
            f_96541_.m_91152_(new MarketplaceChatScreen(conversation.listingId(), conversation.buyerId()));
            return;
        }
        // Any other type is treated as a direct chat: the contact is looked up in contacts, then
        // in available contacts, and otherwise a placeholder is built from the entry's sourceId
        // and sourceName.
        PhoneSnapshot.Contact contact = ClientPhoneState.get().contacts().stream()
                .filter(value -> value.id().equals(latest.sourceId()))
                .findFirst()
                .orElseGet(() -> ClientPhoneState.get().availableContacts().stream()
                        .filter(value -> value.id().equals(latest.sourceId()))
                        .findFirst()
                        .orElse(new PhoneSnapshot.Contact(latest.sourceId(), latest.sourceName(), "", "offline", true)));
        f_96541_.m_91152_(new ConversationScreen(contact));
    }

    /**
     * The overlay is cleared at once, and the status stays until the next revision change clears
     * it in render.
     */
    private void clearAll() {
        PacketDistributor.sendToServer(DismissNotificationsPayload.all());
        PhoneNotificationOverlay.clearAllNotifications();
        status = Component.m_237115_("screen.jalvoto_smartphones.notifications.clearing");
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        List<NotificationGroup> groups = groupedNotifications();
        int pageCount = Math.max(1, (groups.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Only scrolls over the phone area below its top 44 pixels turn pages; scrolling down
        // (negative scrollY) moves to the next page.
        if (mouseX >= phoneX && mouseX < phoneX + phoneWidth && mouseY >= phoneY + 44 && mouseY < phoneY + phoneHeight && scrollY != 0) {
            int target = Math.max(0, Math.min(pageCount - 1, page + (scrollY < 0 ? 1 : -1)));
            if (target != page) {
                page = target;
                m_232761_();
            }
            // The event counts as handled even when already on the first or last page, so it is
            // not passed to the superclass.
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Rebuilding here picks up new state that arrived while the screen was open.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            status = Component.m_237119_();
            m_232761_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        List<NotificationGroup> groups = groupedNotifications();
        // The empty-state message and hint are drawn only when no groups exist; the pager below is
        // then skipped because the page count is 1.
        if (groups.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.notifications.empty"),
                    phoneX + phoneWidth / 2, phoneY + 128, contentTextColor());
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.notifications.empty_hint"),
                    phoneX + phoneWidth / 2, phoneY + 146, secondaryTextColor());
        }
        int pageCount = Math.max(1, (groups.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (pageCount > 1) {
            // Drawn one-based, for example "2 / 3" on the second of three pages.
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237113_((page + 1) + " / " + pageCount),
                    phoneX + phoneWidth / 2, phoneY + 281, contentTextColor());
        }
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status, phoneX + phoneWidth / 2, phoneY + 330, 0xFF72C881);
        }
    }

    /**
     * Record equality over type and sourceId makes this the grouping key, so the same UUID under
     * two types gives two groups.
     */
    private record NotificationKey(String type, UUID sourceId) {
    }

    /**
     * Keeps the first entry stored for a key and how many entries share that key.
     */
    private record NotificationGroup(PhoneNotificationEntry latest, int count) {
    }
}
