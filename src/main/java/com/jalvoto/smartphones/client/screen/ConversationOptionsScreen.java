/*
 * Per-conversation options screen offering pin, mute, delete, block and report actions for one
 * contact. Most actions store ClientPhoneState.revision() in sentRevision and send a payload.
 * m_88315_ checks the revision every frame. Once it changes, the screen either switches to
 * MessagesScreen or, after a mute toggle (refreshAfterSave), clears the pending state and calls
 * m_232761_ so the buttons are rebuilt with labels read from the new state. Deleting takes two
 * presses, tracked by confirming.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.DeleteConversationPayload;
import com.jalvoto.smartphones.network.payload.SaveNotificationPreferencePayload;
import com.jalvoto.smartphones.network.payload.SetContactBlockedPayload;
import com.jalvoto.smartphones.network.payload.SetConversationPinnedPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ConversationOptionsScreen extends PhoneScreen {
    private final PhoneSnapshot.Contact contact;
    private final PlayerAvatar avatar;
    private Button deleteButton;
    private Button blockButton;
    private boolean confirming;
    /**
     * Only toggleMute sets this, which makes mute the one action that stays on this screen after
     * the state changes.
     */
    private boolean refreshAfterSave;
    /**
     * -1 means nothing is pending; any non-negative value is the revision seen just before a
     * payload was sent.
     */
    private long sentRevision = -1L;
    private Component status = Component.m_237119_();

    public ConversationOptionsScreen(PhoneSnapshot.Contact contact) {
        super(Component.m_237115_("screen.jalvoto_smartphones.conversation_options"));
        this.contact = contact;
        avatar = new PlayerAvatar(contact.id(), contact.name());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("\u2039"), button -> f_96541_.m_91152_(new ConversationScreen(contact)))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        deleteButton = m_142416_(PhoneButton.builder(Component.m_237115_(confirming
                ? "screen.jalvoto_smartphones.confirm_delete_conversation" : "screen.jalvoto_smartphones.delete_conversation"),
                button -> deleteConversation()).bounds(phoneX + 34, phoneY + 210, phoneWidth - 68, 22).build());
        // pinned is fixed when the buttons are built, and the payload requests the opposite;
        // because refreshAfterSave stays false, the next revision change leaves for
        // MessagesScreen.
        boolean pinned = ClientPhoneState.get().conversationPinned(contact.id());
        m_142416_(PhoneButton.builder(Component.m_237115_(pinned
                ? "screen.jalvoto_smartphones.conversation.unpin" : "screen.jalvoto_smartphones.conversation.pin"),
                button -> { sentRevision = ClientPhoneState.revision(); PacketDistributor.sendToServer(new SetConversationPinnedPayload(contact.id(), !pinned)); })
                .bounds(phoneX + 34, phoneY + 154, phoneWidth - 68, 22).build());
        // muted is the inverse of enabled() for this contact's notification preference.
        boolean muted = !ClientPhoneState.get().notificationForContact(contact.id()).enabled();
        m_142416_(PhoneButton.builder(Component.m_237115_(muted
                ? "screen.jalvoto_smartphones.contact.unmute_notifications" : "screen.jalvoto_smartphones.contact.mute_notifications"),
                button -> toggleMute(muted)).bounds(phoneX + 34, phoneY + 182, phoneWidth - 68, 22).build());
        boolean blocked = ClientPhoneState.get().blockedPlayers().contains(contact.id());
        blockButton = m_142416_(PhoneButton.builder(Component.m_237115_(blocked
                ? "screen.jalvoto_smartphones.contact_blocked" : "screen.jalvoto_smartphones.block_contact"),
                button -> blockContact()).bounds(phoneX + 34, phoneY + 238, phoneWidth - 68, 22).build());
        // When the contact is already blocked, f_93623_ is set to false on the block button.
        blockButton.f_93623_ = !blocked;
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.report.contact_button"),
                button -> f_96541_.m_91152_(new ReportContactScreen(contact))).bounds(phoneX + 34, phoneY + 266, phoneWidth - 68, 22).build());
    }

    private void toggleMute(boolean muted) {
        sentRevision = ClientPhoneState.revision();
        refreshAfterSave = true;
        status = Component.m_237115_(muted ? "screen.jalvoto_smartphones.contact.notifications_restored"
                : "screen.jalvoto_smartphones.contact.notifications_muted");
        // muted is sent for both boolean fields: a muted contact gets true, true and an unmuted
        // one gets false, false, keyed by "contact" and the id string.
        PacketDistributor.sendToServer(new SaveNotificationPreferencePayload("contact",
                contact.id().toString(), muted, muted));
    }

    private void blockContact() {
        sentRevision = ClientPhoneState.revision();
        status = Component.m_237115_("screen.jalvoto_smartphones.blocking_contact");
        // f_93623_ is cleared on both block and delete while the block request is pending.
        blockButton.f_93623_ = false;
        deleteButton.f_93623_ = false;
        PacketDistributor.sendToServer(new SetContactBlockedPayload(contact.id(), true));
    }

    private void deleteConversation() {
        // The first press only relabels the button and shows a hint; the payload goes out on the
        // second press.
        if (!confirming) {
            confirming = true;
            deleteButton.m_93666_(Component.m_237115_("screen.jalvoto_smartphones.confirm_delete_conversation"));
            status = Component.m_237115_("screen.jalvoto_smartphones.delete_conversation_hint");
            return;
        }
        sentRevision = ClientPhoneState.revision();
        status = Component.m_237115_("screen.jalvoto_smartphones.deleting_conversation");
        deleteButton.f_93623_ = false;
        PacketDistributor.sendToServer(new DeleteConversationPayload(contact.id()));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Any change of revision after a send counts as the reply, whether or not it came from
        // this request.
        if (sentRevision >= 0L && ClientPhoneState.revision() != sentRevision) {
            if (!refreshAfterSave) {
                f_96541_.m_91152_(new MessagesScreen());
                return;
            }
            // Reset before m_232761_ so the next frame does not trigger a second rebuild for the
            // same change.
            sentRevision = -1L;
            refreshAfterSave = false;
            m_232761_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        renderContactCard(graphics);
        drawCenteredWrapped(graphics, Component.m_237115_("screen.jalvoto_smartphones.delete_conversation_explanation"),
                phoneY + 139, secondaryTextColor());
        if (!status.getString().isEmpty()) {
            // The colour follows confirming, not which status is shown, so after the first delete
            // press every later status is drawn in red.
            drawCenteredWrapped(graphics, status, phoneY + 298, confirming ? 0xFFE05252 : contentTextColor());
        }
    }

    private void drawCenteredWrapped(GuiGraphics graphics, Component text, int y, int color) {
        int lineY = y;
        // Text is wrapped to phoneWidth - 32 and each line is centred on the phone.
        for (FormattedCharSequence line : f_96547_.m_92923_(text, PhoneTextRenderer.availableWidth(phoneWidth - 32))) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, line, phoneX + phoneWidth / 2, lineY, color);
            // The line step is 11 px scaled, but at least 9: scale 1.0 gives 11, while scale 0.5
            // gives round(5.5) = 6, so 9 is used.
            lineY += Math.max(9, Math.round(11 * PhoneTextRenderer.scale()));
        }
    }

    private void renderContactCard(GuiGraphics graphics) {
        int cardLeft = phoneX + 24;
        int cardRight = phoneX + phoneWidth - 24;
        int cardTop = phoneY + 56;
        int cardBottom = phoneY + 133;
        int cardColor = isDarkTheme() ? 0xFF29312E : 0xFFF8F6F0;
        graphics.m_280509_(cardLeft, cardTop, cardRight, cardBottom, cardColor);
        graphics.m_280637_(cardLeft, cardTop, cardRight - cardLeft, cardBottom - cardTop,
                isDarkTheme() ? 0xFF48534E : 0xFFD4DAD5);
        // avatarX centres the 44 px avatar; the dark square runs from avatarX - 2 to avatarX + 46
        // and from y + 62 to y + 110, leaving a 2 px frame around the avatar drawn at y + 64.
        int avatarX = phoneX + phoneWidth / 2 - 22;
        graphics.m_280509_(avatarX - 2, phoneY + 62, avatarX + 46, phoneY + 110, 0xFF111512);
        avatar.render(graphics, avatarX, phoneY + 64, 44);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, ClientPhoneState.displayName(contact),
                phoneX + phoneWidth / 2, phoneY + 116, contentTextColor());
    }
}
