/*
 * Shows one contact's profile inside the phone frame and lets the player message, call, favorite,
 * rename, set notifications for, remove or block that contact. Favorite, call, remove and block
 * only send a payload to the server and set a status line; they do not change local state. The
 * screen learns the outcome by comparing ClientPhoneState.revision() with the value recorded in
 * m_7856_, and on a change it reloads the contact from the client state, or returns to
 * ContactsScreen when the contact is gone. Removal and blocking need two clicks, tracked in
 * confirmingRemoval and confirmingBlock, which m_7856_ reads to pick button labels, so each step
 * rebuilds the widgets.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.RemoveContactPayload;
import com.jalvoto.smartphones.network.payload.SetContactBlockedPayload;
import com.jalvoto.smartphones.network.payload.SetContactFavoritePayload;
import com.jalvoto.smartphones.network.payload.StartPhoneCallPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ContactProfileScreen extends PhoneScreen {
    /**
     * Not final because it is replaced by the matching entry from the newest snapshot after each
     * revision change; the id stays the same while name and status can change.
     */
    private PhoneSnapshot.Contact contact;
    private PlayerAvatar avatar;
    /**
     * Target of the back button; null falls back to a new ContactsScreen.
     */
    private final Screen previous;
    /**
     * Last ClientPhoneState revision seen; a mismatch in m_88315_ means a server update arrived
     * since the widgets were built.
     */
    private long observedRevision;
    /**
     * Feedback line drawn under the buttons; when its text is empty nothing is drawn.
     */
    private Component status = Component.m_237119_();
    /**
     * At most one of the two confirm flags is true, because arming one always clears the other.
     */
    private boolean confirmingRemoval;
    private boolean confirmingBlock;
    /**
     * Once true, later revision changes still refresh the contact but no longer rebuild the
     * widgets.
     */
    private boolean removalSent;

    public ContactProfileScreen(PhoneSnapshot.Contact contact) {
        this(contact, null);
    }

    public ContactProfileScreen(PhoneSnapshot.Contact contact, Screen previous) {
        super(Component.m_237115_("screen.jalvoto_smartphones.contact.profile"));
        this.contact = contact;
        this.previous = previous;
        this.avatar = new PlayerAvatar(contact.id(), contact.name());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recorded on every build so a rebuild is not mistaken for an unseen update.
        observedRevision = ClientPhoneState.revision();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(previous == null ? new ContactsScreen() : previous))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // A blocked contact gets message, call and remove disabled below.
        boolean blocked = isBlocked();
        // The two buttons on this row share the width left after 74 pixels of margins and gap;
        // with phoneWidth 200, half is 63, message spans x+34..97 and call x+103..166.
        int half = (phoneWidth - 74) / 2;
        Button message = m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.contact.send_message"),
                button -> f_96541_.m_91152_(new ConversationScreen(contact)))
                .bounds(phoneX + 34, phoneY + 166, half, 24).build());
        message.f_93623_ = !blocked;
        Button call = m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.phone.call"),
                button -> startCall())
                .bounds(phoneX + 40 + half, phoneY + 166, half, 24).build());
        // Calling also needs the phone app installed and no call already active.
        call.f_93623_ = !blocked && ClientPhoneState.get().appInstalled("phone") && !ClientCallState.active();
        m_142416_(PhoneButton.builder(Component.m_237115_(isFavorite()
                ? "screen.jalvoto_smartphones.contact.remove_favorite"
                : "screen.jalvoto_smartphones.contact.add_favorite"), button -> toggleFavorite())
                .bounds(phoneX + 34, phoneY + 190, phoneWidth - 68, 22).build());
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.contact.nickname"),
                button -> f_96541_.m_91152_(new ContactNicknameScreen(contact, this)))
                .bounds(phoneX + 34, phoneY + 218, phoneWidth - 68, 22).build());
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.notification_sources.contact_button"),
                button -> f_96541_.m_91152_(NotificationPreferenceScreen.forContact(contact, this)))
                .bounds(phoneX + 34, phoneY + 246, phoneWidth - 68, 22).build());
        // Three labels: an unblock hint while blocked, the confirm wording after the first click,
        // and the plain remove label otherwise.
        Button dangerousRemove = m_142416_(PhoneButton.builder(Component.m_237115_(blocked
                        ? "screen.jalvoto_smartphones.contact.unblock_to_remove"
                        : confirmingRemoval ? "screen.jalvoto_smartphones.contact.confirm_remove"
                        : "screen.jalvoto_smartphones.contact.remove"), button -> removeContact())
                .bounds(phoneX + 34, phoneY + 274, phoneWidth - 68, 22).build());
        dangerousRemove.f_93623_ = !blocked;
        Component blockLabel = blocked
                ? Component.m_237115_("screen.jalvoto_smartphones.unblock_contact")
                : confirmingBlock
                ? Component.m_237115_("screen.jalvoto_smartphones.contact.confirm_block")
                : Component.m_237115_("screen.jalvoto_smartphones.block_contact");
        m_142416_(PhoneButton.builder(blockLabel, button -> toggleBlock())
                .bounds(phoneX + 34, phoneY + 302, phoneWidth - 68, 22).build());
    }

    /**
     * The status text is set right away, while the star and button label follow only once the
     * server's update changes the revision and the widgets are rebuilt.
     */
    private void toggleFavorite() {
        boolean next = !isFavorite();
        status = Component.m_237115_(next ? "screen.jalvoto_smartphones.contact.favorite_added" : "screen.jalvoto_smartphones.contact.favorite_removed");
        PacketDistributor.sendToServer(new SetContactFavoritePayload(contact.id(), next));
    }

    /**
     * Opens the call screen immediately, with this screen as its return target, without waiting
     * for a server reply.
     */
    private void startCall() {
        PacketDistributor.sendToServer(new StartPhoneCallPayload(contact.id()));
        f_96541_.m_91152_(new PhoneCallScreen(this, contact));
    }

    /**
     * The first click only arms the confirm and cancels any armed block; the second sends the
     * removal. confirmingRemoval stays true afterwards, so the status keeps the error color.
     */
    private void removeContact() {
        if (!confirmingRemoval) {
            confirmingRemoval = true;
            confirmingBlock = false;
            status = Component.m_237115_("screen.jalvoto_smartphones.contact.remove_hint");
            m_232761_();
            return;
        }
        // Stops later revision changes from rebuilding the widgets while the removal is pending.
        removalSent = true;
        status = Component.m_237115_("screen.jalvoto_smartphones.contact.removing");
        PacketDistributor.sendToServer(new RemoveContactPayload(contact.id()));
    }

    private void toggleBlock() {
        // Unblocking goes straight to the server with no confirm step.
        if (isBlocked()) {
            status = Component.m_237115_("screen.jalvoto_smartphones.unblocking_contact");
            PacketDistributor.sendToServer(new SetContactBlockedPayload(contact.id(), false));
            return;
        }
        if (!confirmingBlock) {
            confirmingBlock = true;
            confirmingRemoval = false;
            status = Component.m_237115_("screen.jalvoto_smartphones.contact.block_hint");
            m_232761_();
            return;
        }
        status = Component.m_237115_("screen.jalvoto_smartphones.blocking_contact");
        PacketDistributor.sendToServer(new SetContactBlockedPayload(contact.id(), true));
    }

    private boolean isFavorite() {
        return ClientPhoneState.get().favoriteContacts().contains(contact.id());
    }

    private boolean isBlocked() {
        return ClientPhoneState.get().blockedPlayers().contains(contact.id());
    }

    /**
     * Finds the contact by id in the latest snapshot; null means the server no longer lists it.
     */
    private PhoneSnapshot.Contact currentContact() {
        return ClientPhoneState.get().contacts().stream()
                .filter(candidate -> candidate.id().equals(contact.id()))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            PhoneSnapshot.Contact updated = currentContact();
            // The contact was removed or is no longer listed, so the screen leaves and skips
            // drawing this frame.
            if (updated == null) {
                f_96541_.m_91152_(new ContactsScreen());
                return;
            }
            contact = updated;
            // The avatar is rebuilt because it is created from the id and name.
            avatar = new PlayerAvatar(contact.id(), contact.name());
            // An armed block confirm is dropped on any update, but an armed removal confirm is
            // kept.
            confirmingBlock = false;
            if (!removalSent) {
                m_232761_();
            }
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        renderProfileCard(graphics);
        // Red while a confirm is armed, otherwise the success color.
        if (!status.getString().isEmpty()) {
            drawCenteredWrapped(graphics, status, phoneY + 330,
                    confirmingRemoval || confirmingBlock ? errorTextColor() : successTextColor());
        }
    }

    /**
     * The card spans phoneY+54 to +156, just above the first button row at +166.
     */
    private void renderProfileCard(GuiGraphics graphics) {
        int left = phoneX + 24;
        int right = phoneX + phoneWidth - 24;
        int top = phoneY + 54;
        int bottom = phoneY + 156;
        int background = isDarkTheme() ? 0xFF29312E : 0xFFF8F6F0;
        graphics.m_280509_(left, top, right, bottom, background);
        graphics.m_280637_(left, top, right - left, bottom - top, isDarkTheme() ? 0xFF48534E : 0xFFD4DAD5);

        int avatarSize = 48;
        int avatarX = phoneX + phoneWidth / 2 - avatarSize / 2;
        int avatarY = phoneY + 62;
        // A 2-pixel dark frame drawn behind the 48-pixel avatar.
        graphics.m_280509_(avatarX - 2, avatarY - 2, avatarX + avatarSize + 2, avatarY + avatarSize + 2, 0xFF111512);
        avatar.render(graphics, avatarX, avatarY, avatarSize);
        if (isFavorite()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237113_("★"), right - 14, top + 8, 0xFFFFC857);
        }

        String visibleName = ClientPhoneState.displayName(contact);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, visibleName, phoneX + phoneWidth / 2, phoneY + 116, contentTextColor());
        // With a nickname set, the second line shows contact.name(); otherwise it shows the
        // username, or a translated fallback when that is blank.
        boolean hasNickname = !ClientPhoneState.get().contactNickname(contact.id()).isBlank();
        String username = hasNickname ? contact.name()
                : contact.username().isBlank() ? Component.m_237115_("screen.jalvoto_smartphones.contact.minecraft_player").getString() : contact.username();
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, username, phoneX + phoneWidth / 2, phoneY + 130, secondaryTextColor());
        int statusColor = PresenceUi.color(contact.status(), isDarkTheme());
        int statusLabelX = phoneX + phoneWidth / 2;
        // The width is multiplied by the phone text scale so the dot lands 8 pixels left of the
        // label's drawn left edge.
        int statusWidth = Math.round(f_96547_.m_92852_(PresenceUi.label(contact.status())) * PhoneTextRenderer.scale());
        int dotX = statusLabelX - statusWidth / 2 - 8;
        int dotY = phoneY + 146;
        // Two overlapping rectangles, 4x6 and 6x4, form a small dot with clipped corners.
        graphics.m_280509_(dotX - 2, dotY - 3, dotX + 2, dotY + 3, statusColor);
        graphics.m_280509_(dotX - 3, dotY - 2, dotX + 3, dotY + 2, statusColor);
        // Shifted 3 pixels right to balance the dot on the left.
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, PresenceUi.label(contact.status()), statusLabelX + 3, phoneY + 141, statusColor);
    }

    /**
     * Wraps to the phone width minus 36 and steps down by 11 times the text scale, never less than
     * 9; at scale 0.75 the step rounds to 8, so 9 is used.
     */
    private void drawCenteredWrapped(GuiGraphics graphics, Component text, int y, int color) {
        int lineY = y;
        for (FormattedCharSequence line : f_96547_.m_92923_(text, PhoneTextRenderer.availableWidth(phoneWidth - 36))) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, line, phoneX + phoneWidth / 2, lineY, color);
            lineY += Math.max(9, Math.round(11 * PhoneTextRenderer.scale()));
        }
    }
}
