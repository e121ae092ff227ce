/*
 * Lists the player's contacts that are also in the blocked set, five per page, each as a row whose
 * click asks the server to unblock that contact. The screen never edits local state. It sends the
 * request, shows a pending status, and rebuilds the list when ClientPhoneState.revision() changes
 * after the server's update arrives. Paging replaces the whole screen with a new instance on the
 * neighbouring page. The new instance carries the two flags that decide where the back arrow
 * returns.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.SetContactBlockedPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class BlockedContactsScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 5;
    private int page;

    /**
     * Passed on to PrivacyAndSafetyScreen when privacyParent is set; otherwise, when true, the
     * back arrow opens SettingsScreen's privacy page instead of MessageSettingsScreen.
     */
    private final boolean settingsEntry;

    private final boolean privacyParent;

    /**
     * Revision seen at the last build; render compares it with the live value to spot server
     * updates.
     */
    private long observedRevision;

    private Component status = Component.m_237119_();

    public BlockedContactsScreen() {
        this(false, false, 0);
    }

    BlockedContactsScreen(boolean settingsEntry, boolean privacyParent) {
        this(settingsEntry, privacyParent, 0);
    }

    private BlockedContactsScreen(boolean settingsEntry, boolean privacyParent, int page) {
        super(Component.m_237115_("screen.jalvoto_smartphones.blocked_contacts"));
        this.settingsEntry = settingsEntry;
        this.privacyParent = privacyParent;
        // Negative pages become 0 here; the upper bound is only known once the contacts are read
        // in m_7856_.
        this.page = Math.max(0, page);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        m_142416_(PhoneButton.builder(Component.m_237113_("\u2039"),
                        button -> f_96541_.m_91152_(privacyParent
                                ? new PrivacyAndSafetyScreen(settingsEntry)
                                : settingsEntry ? new SettingsScreen(SettingsScreen.PAGE_PRIVACY) : new MessageSettingsScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());
        List<PhoneSnapshot.Contact> blocked = blockedContacts();
        // Ceiling division with a floor of one page: 0 blocked gives 1 page and 7 gives (7 + 4) /
        // 5 = 2. When an unblock shrinks the list, page is then clamped back to the last page that
        // still exists.
        int pageCount = Math.max(1, (blocked.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page = Math.min(page, pageCount - 1);
        int y = phoneY + 56;
        for (PhoneSnapshot.Contact contact : blocked.stream().skip(page * PAGE_SIZE).limit(PAGE_SIZE).toList()) {
            m_142416_(new BlockedContactRowButton(phoneX + 10, y, phoneWidth - 20,
                    contact, () -> unblock(contact)));
            // Rows are 42 high with a 4-pixel gap, so a fifth row starts at phoneY + 240 and ends
            // at phoneY + 282, above the status text and the pager.
            y += 46;
        }
        if (pageCount > 1) {
            // Each arrow opens a new screen rather than changing page in place, so the status text
            // starts empty on the new page.
            PhoneButton previous = m_142416_(PhoneButton.builder(Component.m_237113_("\u2039"),
                            button -> f_96541_.m_91152_(new BlockedContactsScreen(settingsEntry, privacyParent, page - 1)))
                    .bounds(phoneX + 62, phoneY + 316, 34, 20)
                    .build());
            // f_93623_ is true only where a neighbouring page exists, so it is false for the first
            // page's back arrow and the last page's forward arrow.
            previous.f_93623_ = page > 0;
            PhoneButton next = m_142416_(PhoneButton.builder(Component.m_237113_("\u203a"),
                            button -> f_96541_.m_91152_(new BlockedContactsScreen(settingsEntry, privacyParent, page + 1)))
                    .bounds(phoneX + phoneWidth - 96, phoneY + 316, 34, 20)
                    .build());
            next.f_93623_ = page + 1 < pageCount;
        }
    }

    private void unblock(PhoneSnapshot.Contact contact) {
        // The row is not removed here; it disappears once the server's update changes the revision
        // and render rebuilds the screen.
        status = Component.m_237115_("screen.jalvoto_smartphones.unblocking_contact");
        PacketDistributor.sendToServer(new SetContactBlockedPayload(contact.id(), false));
    }

    private List<PhoneSnapshot.Contact> blockedContacts() {
        // Keeps the contacts' order; a blocked id with no matching contact is not listed.
        return ClientPhoneState.get().contacts().stream()
                .filter(contact -> ClientPhoneState.get().blockedPlayers().contains(contact.id()))
                .toList();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Checked before drawing so that a finished unblock shows in this frame's rows and
        // empty-list message.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        if (blockedContacts().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.blocked_contacts_empty"),
                    phoneX + phoneWidth / 2, phoneY + 112, secondaryTextColor());
        }
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + 292, successTextColor());
        }
    }

}
