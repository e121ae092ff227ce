/*
 * Lists the player's contacts who are not yet in a group, up to six rows, and sends a request to
 * add the one tapped. The group is re-read from ClientPhoneState on each use through currentGroup,
 * so the list, the back button and the membership check follow state updates. After a tap, the
 * drawing method watches the general state revision; when the pending member appears in the group,
 * the screen switches to that group's conversation.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.AddGroupMemberPayload;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Add one existing contact to a group; opens the group conversation once the member shows up. */
public final class AddGroupMemberScreen extends PhoneScreen {
    /**
     * Group passed in; used for its id and as the fallback when the current state lists no group
     * with that id.
     */
    private final PhoneSnapshot.Group initialGroup;
    private long observedRevision;
    private boolean waitingForServer;
    private UUID pendingMember;

    public AddGroupMemberScreen(PhoneSnapshot.Group group) {
        super(Component.m_237115_("screen.jalvoto_smartphones.add_player_to_group"));
        this.initialGroup = group;
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        // Seeded here so only revisions that arrive after the screen opens count as replies.
        observedRevision = ClientPhoneState.revision();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button ->
                f_96541_.m_91152_(new GroupOptionsScreen(currentGroup())))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        int y = phoneY + 56;
        int count = 0;
        for (PhoneSnapshot.Contact contact : eligibleContacts()) {
            // count is checked before it is incremented, so contacts 0 to 5 get rows and the
            // seventh ends the loop; rows start at phoneY + 56 and step down 44 pixels each.
            if (count++ >= 6) break;
            m_142416_(new ContactRowButton(phoneX + 10, y, phoneWidth - 20, contact,
                    PresenceUi.label(contact.status()), true,
                    Component.m_237113_("+"), () -> add(contact)));
            y += 44;
        }
    }

    private void add(PhoneSnapshot.Contact contact) {
        // The flag clears once a state update arrives without the new member (a refused add answers
        // with one); until then further taps are ignored.
        if (waitingForServer) return;
        waitingForServer = true;
        pendingMember = contact.id();
        PacketDistributor.sendToServer(new AddGroupMemberPayload(initialGroup.id(), contact.id()));
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Any revision change is checked. If the pending member is not listed, taps are accepted
        // again; the member showing up in a later change still opens the conversation.
        if (pendingMember != null && observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            PhoneSnapshot.Group group = currentGroup();
            if (group.members().stream().anyMatch(member -> member.id().equals(pendingMember))) {
                f_96541_.m_91152_(new GroupConversationScreen(group));
                return;
            }
            waitingForServer = false;
        }
        super.m_88315_(graphics, mouseX, mouseY, delta);
        renderHeader(graphics);
        // Shown when the player has no contacts or every contact is already a member.
        if (eligibleContacts().isEmpty()) {
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_, Component.m_237115_(
                            "screen.jalvoto_smartphones.no_group_members_available"),
                    phoneX + phoneWidth / 2, phoneY + 100, phoneWidth - 30, 2, secondaryTextColor());
        }
        if (waitingForServer) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.adding_group_member"),
                    phoneX + phoneWidth / 2, phoneY + phoneHeight - 24, successTextColor());
        }
    }

    private List<PhoneSnapshot.Contact> eligibleContacts() {
        PhoneSnapshot.Group group = currentGroup();
        // Keeps contacts whose id matches no current member; it is recomputed on each call, so a
        // contact who joins drops out of the list.
        return ClientPhoneState.get().contacts().stream()
                .filter(contact -> group.members().stream().noneMatch(
                        member -> member.id().equals(contact.id())))
                .toList();
    }

    private PhoneSnapshot.Group currentGroup() {
        // Falls back to initialGroup when the state holds no group with its id, so callers get a
        // group even before or after the state lists it.
        return ClientPhoneState.get().groups().stream()
                .filter(group -> group.id().equals(initialGroup.id()))
                .findFirst().orElse(initialGroup);
    }
}
