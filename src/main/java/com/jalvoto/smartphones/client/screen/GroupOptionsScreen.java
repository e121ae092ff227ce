/*
 * Shows one group's summary card (icon, name, member count) above a column of buttons that open
 * the other group screens, and runs a two-press leave flow. The group is looked up again in
 * ClientPhoneState by the id of the group passed in. If the current snapshot lacks it, that
 * passed-in group is used instead, so drawing never needs a null check. The first press on the
 * leave button only arms a confirmation and shows a hint. The second press sends LeaveGroupPayload
 * and locks the flow. Render then waits for a new snapshot revision without the group and switches
 * to MessagesScreen.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.LeaveGroupPayload;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class GroupOptionsScreen extends PhoneScreen {
    private final PhoneSnapshot.Group initialGroup;
    private Button leaveButton;
    /**
     * Set by the first leave press; from then on the leave label reads as the confirmation and the
     * status line is coloured as a warning.
     */
    private boolean confirmingLeave;
    /**
     * Set once the leave packet is sent, so later presses return early and no second packet goes
     * out.
     */
    private boolean leaving;
    /**
     * Last ClientPhoneState revision this screen has reacted to; render compares it with the live
     * value to spot a new snapshot.
     */
    private long observedRevision;
    /**
     * An empty status means render draws no status line; only leaveGroup sets it.
     */
    private Component status = Component.m_237119_();

    public GroupOptionsScreen(PhoneSnapshot.Group group) {
        super(Component.m_237115_("screen.jalvoto_smartphones.group_options"));
        this.initialGroup = group;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Taking the revision here means a snapshot applied before the widgets were built is not
        // treated as a change on the first draw.
        observedRevision = ClientPhoneState.revision();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new GroupConversationScreen(currentGroup())))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());

        // Buttons are 24 tall on a 29 step, and optional rows close the gap. A manager gets
        // participants 153, icon 182, wallpaper 211, add 240, notifications 269 and leave 298
        // (offsets from phoneY); others get participants 153, wallpaper 182, notifications 211 and
        // leave 240.
        int y = phoneY + 153;
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.group.view_participants"),
                        button -> f_96541_.m_91152_(new GroupParticipantsScreen(currentGroup())))
                .bounds(phoneX + 30, y, phoneWidth - 60, 24).build());
        y += 29;
        // Only the owner or a moderator gets the icon and add-member buttons, judged from the
        // snapshot at the time the widgets are built; render does not rebuild them.
        if (canManageMembers()) {
            m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.group.change_icon"),
                            button -> f_96541_.m_91152_(new GroupIconScreen(currentGroup())))
                    .bounds(phoneX + 30, y, phoneWidth - 60, 24).build());
            y += 29;
        }
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.group.change_wallpaper"),
                        button -> f_96541_.m_91152_(new GroupWallpaperScreen(currentGroup())))
                .bounds(phoneX + 30, y, phoneWidth - 60, 24).build());
        y += 29;
        if (canManageMembers()) {
            m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.add_player_to_group"),
                            button -> f_96541_.m_91152_(new AddGroupMemberScreen(currentGroup())))
                    .bounds(phoneX + 30, y, phoneWidth - 60, 24).build());
            y += 29;
        }
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.group.notification_settings"),
                        button -> f_96541_.m_91152_(new GroupNotificationSettingsScreen(currentGroup())))
                .bounds(phoneX + 30, y, phoneWidth - 60, 24).build());
        y += 29;
        // The label follows confirmingLeave, so if the widgets are built again after the first
        // press, the button still shows the confirmation text.
        leaveButton = m_142416_(PhoneButton.builder(Component.m_237115_(confirmingLeave
                        ? "screen.jalvoto_smartphones.group.confirm_leave" : "screen.jalvoto_smartphones.group.leave"),
                        button -> leaveGroup())
                .bounds(phoneX + 30, y, phoneWidth - 60, 24).build());
    }

    /**
     * Two-step handler: an unarmed press arms and returns, an armed press sends. Once leaving is
     * set, every further press is ignored.
     */
    private void leaveGroup() {
        if (leaving) {
            return;
        }
        if (!confirmingLeave) {
            confirmingLeave = true;
            leaveButton.m_93666_(Component.m_237115_("screen.jalvoto_smartphones.group.confirm_leave"));
            // The owner gets a separate hint from other members, decided by isAdministrator, which
            // checks ownership only.
            status = Component.m_237115_(isAdministrator()
                    ? "screen.jalvoto_smartphones.group.leave_admin_hint"
                    : "screen.jalvoto_smartphones.group.leave_hint");
            return;
        }
        leaving = true;
        // Clearing f_93623_ on the button and raising the leaving flag both stop a repeat send.
        leaveButton.f_93623_ = false;
        status = Component.m_237115_("screen.jalvoto_smartphones.group.leaving");
        // The id comes from initialGroup, which stays fixed even if the snapshot no longer lists
        // the group.
        PacketDistributor.sendToServer(new LeaveGroupPayload(initialGroup.id()));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A new revision only triggers a check that the group still exists; other changes show up
        // because currentGroup is read again below on every frame.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            // Returning right after switching screens keeps this frame from drawing a group that
            // is gone.
            if (findCurrentGroup() == null) {
                f_96541_.m_91152_(new MessagesScreen());
                return;
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);

        PhoneSnapshot.Group group = currentGroup();
        int left = phoneX + 24;
        int right = phoneX + phoneWidth - 24;
        int top = phoneY + 57;
        int bottom = phoneY + 145;
        graphics.m_280509_(left, top, right, bottom, isDarkTheme() ? -14077650 : -461072);
        graphics.m_280637_(left, top, right - left, bottom - top,
                isDarkTheme() ? -12037298 : -2827563);

        GroupIconRenderer.render(graphics, phoneX + phoneWidth / 2 - 22, phoneY + 65,
                44, group.icon(), isDarkTheme() ? -15657710 : -2300450);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, group.name(), phoneX + phoneWidth / 2,
                phoneY + 115, contentTextColor());
        // The singular key is used only for exactly one member; the count is passed as the
        // argument in both cases.
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237110_(group.members().size() == 1
                                ? "screen.jalvoto_smartphones.group.participant"
                                : "screen.jalvoto_smartphones.group.participants",
                        group.members().size()),
                phoneX + phoneWidth / 2, phoneY + 130, secondaryTextColor());
        // A non-empty status is only ever set after the first press. It is drawn in the warning
        // colour while armed, and in the success colour once the packet has been sent.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + phoneHeight - 25,
                    confirmingLeave && !leaving ? warningTextColor() : successTextColor());
        }
    }

    private PhoneSnapshot.Group findCurrentGroup() {
        return ClientPhoneState.get().groups().stream()
                .filter(group -> group.id().equals(initialGroup.id()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Never returns null: it falls back to the group captured at construction when the live
     * snapshot lacks it.
     */
    private PhoneSnapshot.Group currentGroup() {
        PhoneSnapshot.Group current = findCurrentGroup();
        return current == null ? initialGroup : current;
    }

    private boolean canManageMembers() {
        // Returns false while f_96541_.f_91074_ is null, so no role check runs then.
        if (f_96541_.f_91074_ == null) {
            return false;
        }
        PhoneSnapshot.Group group = currentGroup();
        UUID playerId = ClientPhoneState.ownerId();
        // Compares against ClientPhoneState.ownerId(). A moderator passes here but not in
        // isAdministrator.
        return group.owner().equals(playerId) || group.moderators().contains(playerId);
    }

    /**
     * Owner-only check, used just to choose the leave hint.
     */
    private boolean isAdministrator() {
        return f_96541_.f_91074_ != null && currentGroup().owner().equals(ClientPhoneState.ownerId());
    }
}
