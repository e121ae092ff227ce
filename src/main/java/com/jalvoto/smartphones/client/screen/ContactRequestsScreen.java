/*
 * Lists pending contact requests four per page, each as a ContactRequestCard with accept and
 * decline buttons, under two tabs whose first tab switches back to ContactsScreen. Responding
 * sends one payload and sets waitingFor, which disables every action button until
 * ClientPhoneState's revision changes; m_88315_ then clears waitingFor and rebuilds, so the list
 * shows the server's answer. Page buttons also rebuild, and m_7856_ clamps the page to the current
 * count so a shrinking list never leaves the player past the last page.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.RespondContactRequestPayload;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ContactRequestsScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 4;
    private long observedRevision;
    /**
     * Zero-based page index that persists across rebuilds and is clamped in m_7856_.
     */
    private int page;
    /**
     * Requester whose response is in flight; while non-null every accept and decline button is
     * disabled and respond does nothing.
     */
    private UUID waitingFor;

    public ContactRequestsScreen() {
        super(Component.m_237115_("app.jalvoto_smartphones.contacts"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        addBackButton();
        int gap = 4;
        // The second tab takes the remainder so odd widths still fill the row; with phoneWidth 201
        // the tabs are 90 and 91 wide.
        int tabWidth = (phoneWidth - 20) / 2;
        int requests = ClientPhoneState.get().contactRequests().size();
        m_142416_(new ContactsTabButton(phoneX + 10, phoneY + 46, tabWidth, false, 0,
                Component.m_237115_("screen.jalvoto_smartphones.contact.tab.contacts"),
                () -> f_96541_.m_91152_(new ContactsScreen())));
        // This tab is the current screen, so its action does nothing.
        m_142416_(new ContactsTabButton(phoneX + 10 + tabWidth, phoneY + 46, phoneWidth - 20 - tabWidth, true, requests,
                Component.m_237115_("screen.jalvoto_smartphones.contact.tab.requests"),
                () -> {
                }));
        List<PhoneSnapshot.Contact> entries = ClientPhoneState.get().contactRequests();
        // Ceiling division with a floor of one page: 0 or 4 requests give 1 page, 5 give 2.
        int pages = Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // If the player was on page index 1 and the list drops to 4 requests, the page becomes 0.
        page = Math.min(page, pages - 1);
        List<PhoneSnapshot.Contact> pageEntries = entries.stream().skip((long) page * PAGE_SIZE).limit(PAGE_SIZE).toList();
        int y = phoneY + 96;
        int cardHeight = 50;
        for (PhoneSnapshot.Contact contact : pageEntries) {
            m_142416_(new ContactRequestCard(phoneX + 10, y, phoneWidth - 20, contact));
            // Accept (54 wide) ends 48 pixels from the right edge, leaving a 6-pixel gap before
            // decline (24 wide), which ends 18 from the edge; both sit in the lower half of the
            // 50-pixel card.
            ContactRequestActionButton accept = m_142416_(new ContactRequestActionButton(
                    phoneX + phoneWidth - 102, y + 26, 54, true,
                    Component.m_237115_("screen.jalvoto_smartphones.contact.accept"),
                    () -> respond(contact.id(), true)));
            ContactRequestActionButton decline = m_142416_(new ContactRequestActionButton(
                    phoneX + phoneWidth - 42, y + 26, 24, false,
                    Component.m_237113_("×"), () -> respond(contact.id(), false)));
            boolean enabled = waitingFor == null;
            accept.f_93623_ = enabled;
            decline.f_93623_ = enabled;
            // Cards are stacked 54 pixels apart.
            y += cardHeight + gap;
        }
        // Page buttons appear only when there is more than one page, and each is disabled at its
        // end of the range.
        if (pages > 1) {
            PhoneButton previous = m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                page--;
                m_232761_();
            }).bounds(phoneX + 12, phoneY + phoneHeight - 31, 32, 20).build());
            previous.f_93623_ = page > 0;
            PhoneButton next = m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                page++;
                m_232761_();
            }).bounds(phoneX + 48, phoneY + phoneHeight - 31, 32, 20).build());
            next.f_93623_ = page + 1 < pages;
        }
    }

    /**
     * The early return keeps a second click from sending another response before the first is
     * answered.
     */
    private void respond(UUID requesterId, boolean accepted) {
        if (waitingFor != null) {
            return;
        }
        waitingFor = requesterId;
        PacketDistributor.sendToServer(new RespondContactRequestPayload(requesterId, accepted));
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            // Any revision change clears the wait, even one unrelated to the pending response.
            waitingFor = null;
            m_232761_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        int badgeColor = secondaryTextColor();
        Component label = Component.m_237115_("screen.jalvoto_smartphones.contact.invitations");
        PhoneTextRenderer.drawString(graphics, f_96547_, label, phoneX + 14, phoneY + 79, badgeColor, false);
        String total = Integer.toString(ClientPhoneState.get().contactRequests().size());
        // The count's width is scaled by the text scale so it right-aligns 14 pixels from the
        // phone edge.
        int totalWidth = Math.round(f_96547_.m_92895_(total) * PhoneTextRenderer.scale());
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237113_(total),
                phoneX + phoneWidth - 14 - totalWidth, phoneY + 79, badgeColor, false);
        // With no requests, two hint lines are drawn in place of the cards.
        if (ClientPhoneState.get().contactRequests().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.contact.requests_empty"),
                    phoneX + phoneWidth / 2, phoneY + 140, secondaryTextColor());
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.contact.requests_empty_hint"),
                    phoneX + phoneWidth / 2, phoneY + 160, secondaryTextColor());
        }
    }
}
