/*
 * Shows the conversation list: direct chats with contacts and group chats as at most five rows,
 * plus a settings menu button and a floating new-message button. All data comes from the shared
 * ClientPhoneState. observedRevision holds the revision the rows were built from, and each frame
 * compares it with the current one so that m_232761_ is called when the state changes. The
 * per-contact helpers scan the whole message list and use belongsTo to keep only the messages
 * exchanged with one contact, in either direction.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneGroupMessage;
import com.jalvoto.smartphones.data.PhoneMessage;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class MessagesScreen extends PhoneScreen {
    /**
     * Revision of ClientPhoneState that the current rows reflect. The render method compares it
     * with the current revision.
     */
    private long observedRevision;
    /**
     * Kept so the render method can draw the button again after the header and tab, which keeps it
     * above them.
     */
    private MessageMenuButton menuButton;

    public MessagesScreen() {
        super(Component.m_237115_("app.jalvoto_smartphones.messages"));
        // Opening the list resets the overlay's unread message counter, so the tab's count only
        // shows messages that arrive while this screen exists.
        PhoneNotificationOverlay.clearUnreadMessages();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recorded before the rows are built, so any change after this point makes the next frame
        // differ from the stored value.
        observedRevision = ClientPhoneState.revision();
        addBackButton();
        menuButton = m_142416_(new MessageMenuButton(phoneX + phoneWidth - 30, appBarButtonY(),
                () -> f_96541_.m_91152_(new MessageSettingsScreen())));
        // Works on a copy, so removeIf and sort never reorder the shared contact list. Contacts
        // with no message in either direction are dropped.
        ArrayList<PhoneSnapshot.Contact> contacts = new ArrayList<>(ClientPhoneState.get().contacts());
        contacts.removeIf(contact -> !hasConversation(contact));
        // Sorting on !pinned puts pinned contacts first, because false sorts before true. Next
        // comes the newest message time, descending, then the display name ignoring case. For
        // example, an unpinned contact whose last message is at 500 comes before one whose last
        // message is at 300.
        contacts.sort(Comparator
                .comparing((PhoneSnapshot.Contact contact) ->
                        !ClientPhoneState.get().conversationPinned(contact.id()))
                .thenComparing(Comparator.comparingLong(this::latestMessageTime).reversed())
                .thenComparing(ClientPhoneState::displayName, String.CASE_INSENSITIVE_ORDER));

        // Rows: pinned contacts, then groups, then the other contacts, five rows at most.
        int y = phoneY + 75;
        int count = 0;
        ArrayList<PhoneSnapshot.Group> groups = new ArrayList<>(ClientPhoneState.get().groups());
        // Groups are ordered by newest message first, then by name ignoring case. A group with no
        // messages gets 0 and sorts last.
        groups.sort(Comparator.comparingLong(this::latestGroupMessageTime).reversed()
                .thenComparing(PhoneSnapshot.Group::name, String.CASE_INSENSITIVE_ORDER));
        // The stream filter keeps the sorted order, so pinned rows stay newest first.
        for (PhoneSnapshot.Contact contact : contacts.stream()
                .filter(contact -> ClientPhoneState.get().conversationPinned(contact.id()))
                .toList()) {
            // Post-increment means rows 1 to 5 are added and the sixth check breaks. Once the
            // count reaches 5, the later loops stop at their first element.
            if (count++ >= 5) break;
            m_142416_(new ConversationRowButton(phoneX + 10, y, phoneWidth - 20, contact,
                    ClientPhoneState.displayName(contact), previewFor(contact),
                    unreadFor(contact), true, latestMessageTime(contact),
                    () -> f_96541_.m_91152_(new ConversationScreen(contact))));
            // Each row takes 51 px, so rows sit at phoneY + 75, 126, 177, 228 and 279.
            y += 51;
        }

        for (PhoneSnapshot.Group group : groups) {
            if (count++ >= 5) break;
            m_142416_(new GroupConversationRowButton(phoneX + 10, y, phoneWidth - 20, group,
                    groupPreview(group), latestGroupMessageTime(group), unreadForGroup(group),
                    () -> f_96541_.m_91152_(new GroupConversationScreen(group))));
            y += 51;
        }

        for (PhoneSnapshot.Contact contact : contacts.stream()
                .filter(contact -> !ClientPhoneState.get().conversationPinned(contact.id()))
                .toList()) {
            if (count++ >= 5) break;
            m_142416_(new ConversationRowButton(phoneX + 10, y, phoneWidth - 20, contact,
                    ClientPhoneState.displayName(contact), previewFor(contact),
                    unreadFor(contact), false, latestMessageTime(contact),
                    () -> f_96541_.m_91152_(new ConversationScreen(contact))));
            y += 51;
        }

        // Left-handed mode moves the floating button to the left edge. Otherwise it sits 50 px in
        // from the right, 48 px above the bottom.
        int addButtonX = ClientPhoneState.get().settings().leftHanded()
                ? phoneX + 12 : phoneX + phoneWidth - 50;
        m_142416_(new NewMessageFloatingButton(addButtonX, phoneY + phoneHeight - 48,
                () -> f_96541_.m_91152_(new NewConversationScreen())));
    }

    private long latestGroupMessageTime(PhoneSnapshot.Group group) {
        // Gives 0 when the group has no messages.
        return group.messages().stream().mapToLong(PhoneGroupMessage::sentAt).max().orElse(0L);
    }

    private Component groupPreview(PhoneSnapshot.Group group) {
        PhoneGroupMessage latest = group.messages().stream()
                .max(Comparator.comparingLong(PhoneGroupMessage::sentAt))
                .orElse(null);
        // An empty group shows the start-conversation text instead of a preview.
        if (latest == null) return Component.m_237115_("screen.jalvoto_smartphones.group.start");
        // An attachment is shown as the translated photo text instead of the body. The preview is
        // always prefixed with "<sender name>: ".
        String content = latest.hasAttachment()
                ? Component.m_237115_("screen.jalvoto_smartphones.message.photo_preview").getString()
                : latest.body();
        return Component.m_237113_(latest.senderName() + ": " + content);
    }

    private int unreadForGroup(PhoneSnapshot.Group group) {
        UUID ownId = ClientPhoneState.ownerId();
        // Counts messages from anyone but the local owner that were sent after the group's
        // lastReadAt. Group unread is time-based, while direct unread uses each message's read
        // flag.
        return (int) group.messages().stream()
                .filter(message -> !message.sender().equals(ownId)
                        && message.sentAt() > group.lastReadAt())
                .count();
    }

    private long latestMessageTime(PhoneSnapshot.Contact contact) {
        // Newest sentAt among messages with this contact, or 0 when there are none.
        return ClientPhoneState.get().messages().stream()
                .filter(message -> belongsTo(message, contact.id()))
                .mapToLong(PhoneMessage::sentAt).max().orElse(0L);
    }

    private boolean hasConversation(PhoneSnapshot.Contact contact) {
        return ClientPhoneState.get().messages().stream()
                .anyMatch(message -> belongsTo(message, contact.id()));
    }

    private Component previewFor(PhoneSnapshot.Contact contact) {
        PhoneMessage latest = ClientPhoneState.get().messages().stream()
                .filter(message -> belongsTo(message, contact.id()))
                .max(Comparator.comparingLong(PhoneMessage::sentAt))
                .orElse(null);
        if (latest == null) {
            return Component.m_237115_("screen.jalvoto_smartphones.conversation.start");
        }
        // A message counts as mine only when f_91074_ is present and the sender is the owner. My
        // messages are wrapped in the "you" translation, and others show the raw content.
        boolean mine = f_96541_.f_91074_ != null && latest.sender().equals(ClientPhoneState.ownerId());
        String content = latest.hasAttachment()
                ? Component.m_237115_("screen.jalvoto_smartphones.message.photo_preview").getString()
                : latest.body();
        return mine
                ? Component.m_237110_("screen.jalvoto_smartphones.conversation.you", content)
                : Component.m_237113_(content);
    }

    private int unreadFor(PhoneSnapshot.Contact contact) {
        // Gives 0 while f_91074_ is null.
        if (f_96541_.f_91074_ == null) return 0;
        UUID ownId = ClientPhoneState.ownerId();
        // Counts unread messages that this contact sent to the owner. The owner's own messages are
        // never counted.
        return (int) ClientPhoneState.get().messages().stream()
                .filter(message -> !message.read() && message.sender().equals(contact.id())
                        && message.recipient().equals(ownId))
                .count();
    }

    private boolean belongsTo(PhoneMessage message, UUID contactId) {
        // When f_91074_ is null no message belongs to any contact, so hasConversation is false and
        // every contact is filtered out of the list.
        if (f_96541_.f_91074_ == null) return false;
        UUID ownId = ClientPhoneState.ownerId();
        return message.sender().equals(contactId) && message.recipient().equals(ownId)
                || message.sender().equals(ownId) && message.recipient().equals(contactId);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The stored revision is updated before m_232761_ is called, so each change triggers the
        // call once and not on every later frame.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        renderConversationTab(graphics);
        if (menuButton != null) menuButton.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Any group makes the list non-empty, even one without messages. Contacts count only when
        // they have at least one message.
        boolean hasConversation = !ClientPhoneState.get().groups().isEmpty()
                || ClientPhoneState.get().contacts().stream().anyMatch(this::hasConversation);
        if (!hasConversation) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.messages_empty"),
                    phoneX + phoneWidth / 2, phoneY + 112, secondaryTextColor());
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.messages_empty_hint"),
                    phoneX + phoneWidth / 2, phoneY + 128, secondaryTextColor());
        }
    }

    private void renderConversationTab(GuiGraphics graphics) {
        int top = phoneY + 44;
        int bottom = phoneY + 72;
        // The tab strip spans phoneY + 44 to + 72, just above the first row at + 75.
        int background = isDarkTheme() ? 0xFF19221F : 0xFFF0EEE8;
        graphics.m_280509_(phoneX, top, phoneX + phoneWidth, bottom, background);
        int unread = PhoneNotificationOverlay.unreadMessages();
        // The count variant is used only when the overlay reports at least one unread message.
        Component title = unread > 0
                ? Component.m_237110_("screen.jalvoto_smartphones.messages_tab_count", unread)
                : Component.m_237115_("screen.jalvoto_smartphones.messages_tab");
        PhoneTextRenderer.drawString(graphics, f_96547_, title, phoneX + 18, top + 9,
                isDarkTheme() ? 0xFFF1F5F2 : 0xFF26362E, false);
        int accent = ClientPhoneState.get().settings().accentColor();
        // The accent underline is 80 px wide and 3 px tall, placed along the bottom edge of the
        // strip under the title.
        graphics.m_280509_(phoneX + 14, bottom - 3, phoneX + 94, bottom, accent);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.messages_private"),
                phoneX + phoneWidth - 72, top + 9, secondaryTextColor(), false);
    }
}
