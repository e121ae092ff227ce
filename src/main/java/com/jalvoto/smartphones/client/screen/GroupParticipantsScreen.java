/*
 * Shows a group's members six to a page, each as a row that opens a profile and, depending on the
 * viewer's role, moderator-toggle and remove buttons. All widgets are built in m_7856_ from the
 * current snapshot. Render calls m_232761_ when ClientPhoneState's revision moves, or goes to
 * MessagesScreen if the group is gone. Toggle and remove only send a packet and rely on a later
 * snapshot to change the list. A row opens ContactProfileScreen for a saved contact and
 * GroupParticipantProfileScreen otherwise, both with this screen as the way back.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.RemoveGroupMemberPayload;
import com.jalvoto.smartphones.network.payload.SetGroupModeratorPayload;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class GroupParticipantsScreen extends PhoneScreen {
    private static final int MEMBERS_PER_PAGE = 6;
    private final PhoneSnapshot.Group initialGroup;
    private long observedRevision;
    /**
     * Kept across widget rebuilds and clamped to the last page each time the widgets are built.
     */
    private int page;

    public GroupParticipantsScreen(PhoneSnapshot.Group group) {
        super(Component.m_237115_("screen.jalvoto_smartphones.group.participants_title"));
        this.initialGroup = group;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();

        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new GroupOptionsScreen(currentGroup())))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());

        PhoneSnapshot.Group group = currentGroup();
        // Ceiling division with a floor of one page: 13 members give (13 + 5) / 6 = 3 pages, and 0
        // members give 0, which is raised to 1.
        int pageCount = Math.max(1, (group.members().size() + MEMBERS_PER_PAGE - 1) / MEMBERS_PER_PAGE);
        // Pulls the page back when members shrink: page index 2 with 7 members left (2 pages)
        // becomes 1.
        page = Math.min(page, pageCount - 1);
        UUID viewer = ClientPhoneState.ownerId();
        boolean administrator = group.owner().equals(viewer);
        boolean viewerModerator = group.moderators().contains(viewer);

        int rowY = phoneY + 64;
        // Page index 2 of 13 members gives start 12 and end 13, so that page holds a single row.
        int start = page * MEMBERS_PER_PAGE;
        int end = Math.min(group.members().size(), start + MEMBERS_PER_PAGE);
        for (PhoneSnapshot.Contact member : group.members().subList(start, end)) {
            boolean memberAdministrator = group.owner().equals(member.id());
            boolean memberModerator = group.moderators().contains(member.id());
            // Only the owner can toggle moderators, and never on the owner's own row.
            boolean canPromote = administrator && !memberAdministrator;
            // Removal is offered to the owner and to moderators, for anyone but the owner and the
            // viewer, so a moderator can also remove another moderator.
            boolean canRemove = !memberAdministrator
                    && !member.id().equals(viewer)
                    && (administrator || viewerModerator);
            boolean controls = canPromote || canRemove;

            m_142416_(new GroupParticipantRowButton(phoneX + 10, rowY, phoneWidth - 20,
                    member, memberAdministrator, memberModerator, controls,
                    () -> openMember(member)));
            if (canPromote) {
                Component tooltip = Component.m_237115_(memberModerator
                        ? "screen.jalvoto_smartphones.group.remove_moderator"
                        : "screen.jalvoto_smartphones.group.make_moderator");
                // Both action buttons sit inside the row's refused 70-pixel strip: the row ends at
                // phoneX + phoneWidth - 10, so the strip starts at -80, with the toggle at -57 and
                // remove at -32.
                m_142416_(new GroupMemberActionButton(phoneX + phoneWidth - 57, rowY + 10,
                        GroupMemberActionButton.Action.MODERATOR, memberModerator, tooltip,
                        () -> setModerator(member.id(), !memberModerator)));
            }
            if (canRemove) {
                m_142416_(new GroupMemberActionButton(phoneX + phoneWidth - 32, rowY + 10,
                        GroupMemberActionButton.Action.REMOVE, false,
                        Component.m_237115_("screen.jalvoto_smartphones.group.remove_member"),
                        () -> removeMember(member.id())));
            }
            // Rows are 40 tall with a 2-pixel gap; six rows starting at 64 end at 64 + 5 × 42 + 40
            // = 314.
            rowY += 42;
        }

        if (pageCount > 1) {
            PhoneButton previous = m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                            button -> changePage(-1))
                    .bounds(phoneX + 62, phoneY + phoneHeight - 31, 32, 20).build());
            // The arrows get f_93623_ set only when a move is possible: previous is cleared on the
            // first page and next on the last.
            previous.f_93623_ = page > 0;
            PhoneButton next = m_142416_(PhoneButton.builder(Component.m_237113_("›"),
                            button -> changePage(1))
                    .bounds(phoneX + phoneWidth - 94, phoneY + phoneHeight - 31, 32, 20).build());
            next.f_93623_ = page + 1 < pageCount;
        }
    }

    /**
     * No bounds check here; the arrow states and the clamp in m_7856_ keep page in range.
     */
    private void changePage(int direction) {
        page += direction;
        m_232761_();
    }

    private void setModerator(UUID memberId, boolean moderator) {
        // The group id is taken from initialGroup, which stays fixed even if the snapshot changes.
        PacketDistributor.sendToServer(new SetGroupModeratorPayload(initialGroup.id(), memberId, moderator));
    }

    private void removeMember(UUID memberId) {
        PacketDistributor.sendToServer(new RemoveGroupMemberPayload(initialGroup.id(), memberId));
    }

    private void openMember(PhoneSnapshot.Contact member) {
        PhoneSnapshot.Contact contact = ClientPhoneState.get().contacts().stream()
                .filter(candidate -> candidate.id().equals(member.id()))
                .findFirst()
                .orElse(null);
        // A saved contact opens the full contact profile; anyone else opens the group-member
        // profile with the current group.
        if (contact != null) {
            f_96541_.m_91152_(new ContactProfileScreen(contact, this));
        } else {
            f_96541_.m_91152_(new GroupParticipantProfileScreen(member, currentGroup(), this));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            // A vanished group leaves the screen at once; otherwise the widgets are rebuilt so
            // rows and permissions match the new snapshot.
            if (findCurrentGroup() == null) {
                f_96541_.m_91152_(new MessagesScreen());
                return;
            }
            m_232761_();
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneSnapshot.Group group = currentGroup();
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, participantCount(group),
                phoneX + phoneWidth / 2, phoneY + 49, secondaryTextColor());

        // The same page count formula as in m_7856_; the indicator shows a one-based page number
        // and is hidden when there is only one page.
        int pageCount = Math.max(1, (group.members().size() + MEMBERS_PER_PAGE - 1) / MEMBERS_PER_PAGE);
        if (pageCount > 1) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237113_((page + 1) + " / " + pageCount),
                    phoneX + phoneWidth / 2, phoneY + phoneHeight - 25, contentTextColor());
        }
    }

    private PhoneSnapshot.Group findCurrentGroup() {
        return ClientPhoneState.get().groups().stream()
                .filter(group -> group.id().equals(initialGroup.id()))
                .findFirst()
                .orElse(null);
    }

    private PhoneSnapshot.Group currentGroup() {
        PhoneSnapshot.Group group = findCurrentGroup();
        return group == null ? initialGroup : group;
    }

    private Component participantCount(PhoneSnapshot.Group group) {
        return Component.m_237110_(group.members().size() == 1
                        ? "screen.jalvoto_smartphones.group.participant"
                        : "screen.jalvoto_smartphones.group.participants",
                group.members().size());
    }
}
