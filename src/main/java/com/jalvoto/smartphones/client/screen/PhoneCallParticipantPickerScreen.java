/*
 * Lets the user pick a contact to add to the call identified by callId. Setup adds a back button
 * and at most six contact rows, taken from contacts that are not already among the current call's
 * participants. Choosing a row sends an invite payload to the server and immediately switches back
 * to a fresh call screen, without waiting for a reply. Rendering repeats the same filter on each
 * frame to decide whether to show the no-contacts message.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.InvitePhoneCallParticipantPayload;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PhoneCallParticipantPickerScreen extends PhoneScreen {
    /**
     * Fixed at construction, so invites go to this call id whatever the client call state later
     * holds.
     */
    private final UUID callId;

    public PhoneCallParticipantPickerScreen(UUID callId) {
        super(Component.m_237115_("screen.jalvoto_smartphones.phone.add_participant"));
        this.callId = callId;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> returnToCall())
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());
        int y = phoneY + 68;
        int rendered = 0;
        for (PhoneSnapshot.Contact contact : availableContacts()) {
            // The post-increment lets exactly six rows through, spaced 47 pixels apart (phoneY+68
            // to phoneY+303); a seventh contact breaks the loop.
            if (rendered++ >= 6) {
                break;
            }
            m_142416_(new AgendaContactRowButton(
                    phoneX + 14,
                    y,
                    phoneWidth - 28,
                    contact,
                    ClientPhoneState.displayName(contact),
                    false,
                    () -> invite(contact.id())
            ));
            y += 47;
        }
    }

    private List<PhoneSnapshot.Contact> availableContacts() {
        // Participants are matched to contacts by phone id, so any contact whose id is already in
        // the call is hidden.
        Set<UUID> participants = ClientCallState.get().participants().stream()
                .map(PhoneCallUpdatePayload.Participant::phoneId)
                .collect(Collectors.toSet());
        return ClientPhoneState.get().contacts().stream()
                .filter(contact -> !participants.contains(contact.id()))
                .toList();
    }

    private void invite(UUID targetPhoneId) {
        PacketDistributor.sendToServer(new InvitePhoneCallParticipantPayload(callId, targetPhoneId));
        returnToCall();
    }

    private void returnToCall() {
        // Always opens a new call screen whose previous screen is a new PhoneAppScreen, so backing
        // out of it leads to the app screen, not to whatever opened the call.
        f_96541_.m_91152_(new PhoneCallScreen(new PhoneAppScreen()));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawString(
                graphics,
                f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.phone.add_participant_hint"),
                phoneX + 14,
                phoneY + 51,
                secondaryTextColor(),
                false
        );
        // Recomputed each frame, so the message can differ from the rows built at setup if the
        // participant list changes in between.
        if (availableContacts().isEmpty()) {
            PhoneTextRenderer.drawCenteredWrappedString(
                    graphics,
                    f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.phone.no_contacts_to_call"),
                    phoneX + phoneWidth / 2,
                    phoneY + 112,
                    phoneWidth - 30,
                    2,
                    secondaryTextColor()
            );
        }
    }
}
