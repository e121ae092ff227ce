/*
 * Shows a profile card for a group member who is not among the viewer's saved contacts, plus a
 * button that sends an add-contact request. It watches two ClientPhoneState counters. A change in
 * the general revision makes render re-resolve the member: a member who is now a saved contact
 * moves to ContactProfileScreen, a member who has left goes back to the previous screen, and
 * otherwise the member and avatar are refreshed. A change in contactAddRevision clears the pending
 * flag, reads the request outcome into requestSent and a status message, and calls m_232761_. The
 * screen passed in as previous is the target of every way back.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.AddContactPayload;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class GroupParticipantProfileScreen extends PhoneScreen {
    private PhoneSnapshot.Contact member;
    /**
     * Id and name are captured once. The id is used to find the member again; the name is shown as
     * is and is never refreshed.
     */
    private final UUID groupId;
    private final String groupName;
    private final Screen previous;
    private PlayerAvatar avatar;
    private long observedRevision;
    /**
     * Separate counter for add-contact results, so an outcome is noticed even when the main
     * revision does not change.
     */
    private long observedAddRevision;
    /**
     * True between sending the request and the next add-result revision; while set, the add button
     * is built with f_93623_ cleared and sendRequest returns early.
     */
    private boolean requestPending;
    /**
     * True after a "request_sent" or "already_pending" result; it removes the add button and the
     * add hint, and turns the status colour to success.
     */
    private boolean requestSent;
    private Component status = Component.m_237119_();

    GroupParticipantProfileScreen(PhoneSnapshot.Contact member, PhoneSnapshot.Group group, Screen previous) {
        super(Component.m_237115_("screen.jalvoto_smartphones.contact.profile"));
        this.member = member;
        this.groupId = group.id();
        this.groupName = group.name();
        this.previous = previous;
        this.avatar = new PlayerAvatar(member.id(), member.name());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        // Taking both counters here means an add result that arrived before this screen was built
        // is not shown as this screen's outcome.
        observedAddRevision = ClientPhoneState.contactAddRevision();

        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(previous))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // The button is added only for someone else who is not yet a contact and has no successful
        // request yet.
        if (canRequestContact() && !requestSent) {
            ContactAddButton addButton = m_142416_(new ContactAddButton(
                    phoneX + phoneWidth - 50, phoneY + phoneHeight - 49,
                    Component.m_237110_("screen.jalvoto_smartphones.contact.send_request", member.name()),
                    this::sendRequest));
            addButton.f_93623_ = !requestPending;
        }
    }

    private boolean canRequestContact() {
        // False for the viewer's own entry and for anyone already in the contacts list.
        return !member.id().equals(ClientPhoneState.ownerId()) && findSavedContact() == null;
    }

    private void sendRequest() {
        // Repeats the button conditions, so a stray call cannot send a second request while one is
        // pending or after one has succeeded.
        if (!canRequestContact() || requestPending || requestSent) {
            return;
        }
        requestPending = true;
        status = Component.m_237115_("screen.jalvoto_smartphones.contact.sending_request");
        PacketDistributor.sendToServer(new AddContactPayload(member.id()));
        // m_232761_ is called after requestPending is set, so widgets built from here on see the
        // pending flag.
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            PhoneSnapshot.Contact savedContact = findSavedContact();
            // The saved-contact check comes first, so a member who became a contact opens the full
            // contact profile rather than staying on this screen.
            if (savedContact != null) {
                f_96541_.m_91152_(new ContactProfileScreen(savedContact, previous));
                return;
            }

            PhoneSnapshot.Contact currentMember = findCurrentMember();
            // Null when the group itself is gone or the member is no longer in it; both cases
            // return to the previous screen.
            if (currentMember == null) {
                f_96541_.m_91152_(previous);
                return;
            }
            member = currentMember;
            // The avatar is rebuilt because it was made from the old id and name.
            avatar = new PlayerAvatar(member.id(), member.name());
        }

        if (observedAddRevision != ClientPhoneState.contactAddRevision()) {
            observedAddRevision = ClientPhoneState.contactAddRevision();
            requestPending = false;
            String result = ClientPhoneState.contactAddResult();
            // Only these two outcomes count as sent. Any other result string leaves requestSent
            // false, so the add button is offered again.
            requestSent = result.equals("request_sent") || result.equals("already_pending");
            // The result string picks the message key. For example, "request_sent" becomes
            // "screen.jalvoto_smartphones.contact.result.request_sent".
            status = Component.m_237115_("screen.jalvoto_smartphones.contact.result." + result);
            m_232761_();
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        renderProfileCard(graphics);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.group.participant_from", groupName),
                phoneX + phoneWidth / 2, phoneY + 174, secondaryTextColor());

        // The viewer's own entry gets a fixed label instead of the add hint. The hint appears only
        // while a request can still be made.
        if (member.id().equals(ClientPhoneState.ownerId())) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.group.participant_you"),
                    phoneX + phoneWidth / 2, phoneY + 195, successTextColor());
        } else if (canRequestContact() && !requestSent) {
            drawCenteredWrapped(graphics,
                    Component.m_237115_("screen.jalvoto_smartphones.group.participant_add_hint"),
                    phoneY + 195, secondaryTextColor());
        }

        if (!status.getString().isEmpty()) {
            // requestSent alone picks the colour, so the "sending" message and any failure message
            // both use the warning colour.
            drawCenteredWrapped(graphics, status, phoneY + phoneHeight - 78,
                    requestSent ? successTextColor() : warningTextColor());
        }
    }

    private void renderProfileCard(GuiGraphics graphics) {
        int left = phoneX + 24;
        int right = phoneX + phoneWidth - 24;
        int top = phoneY + 54;
        int bottom = phoneY + 158;
        graphics.m_280509_(left, top, right, bottom, isDarkTheme() ? -14077650 : -461072);
        graphics.m_280637_(left, top, right - left, bottom - top,
                isDarkTheme() ? -12037298 : -2827563);

        int avatarX = phoneX + phoneWidth / 2 - 24;
        // A 52-pixel square framing the 48-pixel avatar: avatarX is centre minus 24, and the frame
        // runs from avatarX-2 to avatarX+50 across and from 60 to 112 down, with the avatar drawn
        // at 62.
        graphics.m_280509_(avatarX - 2, phoneY + 60, avatarX + 50, phoneY + 112, -15657710);
        avatar.render(graphics, avatarX, phoneY + 62, 48);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, member.name(), phoneX + phoneWidth / 2,
                phoneY + 116, contentTextColor());
        // A null or blank username falls back to a translated generic label.
        String username = member.username() == null || member.username().isBlank()
                ? Component.m_237115_("screen.jalvoto_smartphones.contact.minecraft_player").getString()
                : member.username();
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, username,
                phoneX + phoneWidth / 2, phoneY + 130, secondaryTextColor());
        int statusColor = PresenceUi.color(member.status(), isDarkTheme());
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                PresenceUi.label(member.status()), phoneX + phoneWidth / 2, phoneY + 143, statusColor);
    }

    private PhoneSnapshot.Contact findSavedContact() {
        return ClientPhoneState.get().contacts().stream()
                .filter(contact -> contact.id().equals(member.id()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Searches only the group with groupId; a member who is present in another group is not found
     * here.
     */
    private PhoneSnapshot.Contact findCurrentMember() {
        return ClientPhoneState.get().groups().stream()
                .filter(group -> group.id().equals(groupId))
                .flatMap(group -> group.members().stream())
                .filter(candidate -> candidate.id().equals(member.id()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Wraps text with f_96547_.m_92923_ to PhoneTextRenderer.availableWidth(phoneWidth - 44) and
     * centres each line. The line step is at least 10: a scale of 0.8 gives round(8.8) = 9, raised
     * to 10, and a scale of 1.5 gives round(16.5) = 17.
     */
    private void drawCenteredWrapped(GuiGraphics graphics, Component text, int y, int color) {
        int lineY = y;
        for (FormattedCharSequence line : f_96547_.m_92923_(text,
                PhoneTextRenderer.availableWidth(phoneWidth - 44))) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, line,
                    phoneX + phoneWidth / 2, lineY, color);
            lineY += Math.max(10, Math.round(11 * PhoneTextRenderer.scale()));
        }
    }
}
