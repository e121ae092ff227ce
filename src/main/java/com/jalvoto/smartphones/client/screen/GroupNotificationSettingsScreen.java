/*
 * Screen for the player's own notification choices in one group: mute, show notifications and
 * sound. The settings start from the group snapshot passed in and are then kept locally. Each
 * toggle builds a new settings record with one flag flipped and calls refreshAndSave, which
 * relabels the buttons, sets a saved notice and sends the whole record to the server. Render first
 * checks that the group is still in the client state, switching to the messages screen if not,
 * then draws the labels, hints, a muted-or-active summary and the notice.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.GroupNotificationSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.SaveGroupNotificationSettingsPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class GroupNotificationSettingsScreen extends PhoneScreen {
    private final PhoneSnapshot.Group initialGroup;
    /**
     * Working copy of the settings. It is replaced, never edited, since every toggle constructs a
     * new record from the previous values. Updates arriving in the client state are not copied
     * into it while this screen is open.
     */
    private GroupNotificationSettings settings;
    /**
     * The buttons are held in fields so refreshAndSave can relabel all three after any toggle; a
     * toggle itself changes only the record.
     */
    private Button muteButton;
    private Button showButton;
    private Button soundButton;
    /**
     * Empty until the first save, and render draws the notice only when its text is non-empty.
     */
    private Component status = Component.m_237119_();

    public GroupNotificationSettingsScreen(PhoneSnapshot.Group group) {
        super(Component.m_237115_("screen.jalvoto_smartphones.group.notification_settings"));
        this.initialGroup = group;
        this.settings = group.notificationSettings();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Back opens the group options with the newest snapshot of the group, or the original one
        // if it has vanished.
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button ->
            this.f_96541_.m_91152_(new GroupOptionsScreen(currentGroup())))
            .bounds(this.phoneX + 10, appBarButtonY(), 24, 20).build());

        this.muteButton = this.m_142416_(PhoneButton.builder(
            toggleLabel(this.settings.muted()),
            button -> {
                // Flips only muted and copies the other two flags. The next two buttons follow the
                // same pattern, so the three toggles stay independent of each other.
                this.settings = new GroupNotificationSettings(
                    !this.settings.muted(),
                    this.settings.showNotifications(),
                    this.settings.soundEnabled()
                );
                refreshAndSave();
            }
        ).bounds(this.phoneX + 150, this.phoneY + 76, 72, 20).build());

        this.showButton = this.m_142416_(PhoneButton.builder(
            toggleLabel(this.settings.showNotifications()),
            button -> {
                this.settings = new GroupNotificationSettings(
                    this.settings.muted(),
                    !this.settings.showNotifications(),
                    this.settings.soundEnabled()
                );
                refreshAndSave();
            }
        ).bounds(this.phoneX + 150, this.phoneY + 126, 72, 20).build());

        this.soundButton = this.m_142416_(PhoneButton.builder(
            toggleLabel(this.settings.soundEnabled()),
            button -> {
                this.settings = new GroupNotificationSettings(
                    this.settings.muted(),
                    this.settings.showNotifications(),
                    !this.settings.soundEnabled()
                );
                refreshAndSave();
            }
        ).bounds(this.phoneX + 150, this.phoneY + 176, 72, 20).build());

        // Tooltips are attached after all three buttons exist, using the references returned when
        // each was added.
        this.muteButton.m_257544_(Tooltip.m_257550_(
            Component.m_237115_("screen.jalvoto_smartphones.group.notification.mute_hint")
        ));
        this.showButton.m_257544_(Tooltip.m_257550_(
            Component.m_237115_("screen.jalvoto_smartphones.group.notification.show_hint")
        ));
        this.soundButton.m_257544_(Tooltip.m_257550_(
            Component.m_237115_("screen.jalvoto_smartphones.group.notification.sound_hint")
        ));
    }

    /**
     * Relabels all three buttons so the labels always match the record. The full record is sent
     * under the id of the group given at construction, so the server receives all three flags on
     * every change.
     */
    private void refreshAndSave() {
        this.muteButton.m_93666_(toggleLabel(this.settings.muted()));
        this.showButton.m_93666_(toggleLabel(this.settings.showNotifications()));
        this.soundButton.m_93666_(toggleLabel(this.settings.soundEnabled()));
        this.status = Component.m_237115_("screen.jalvoto_smartphones.group.notification.saved");
        PacketDistributor.sendToServer(new SaveGroupNotificationSettingsPayload(this.initialGroup.id(), this.settings));
    }

    /**
     * Turns a flag into the on or off label; for mute, on means the group is muted.
     */
    private Component toggleLabel(boolean enabled) {
        return Component.m_237115_(enabled
            ? "screen.jalvoto_smartphones.on"
            : "screen.jalvoto_smartphones.off");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This screen keeps no revision, so the group is searched for on every frame. If it is
        // missing, the screen switches to messages and draws nothing this frame.
        if (findCurrentGroup() == null) {
            this.f_96541_.m_91152_(new MessagesScreen());
            return;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredWrappedString(
            graphics,
            this.f_96547_,
            Component.m_237115_("screen.jalvoto_smartphones.group.notification.personal_hint"),
            this.phoneX + this.phoneWidth / 2,
            this.phoneY + 52,
            this.phoneWidth - 28,
            2,
            secondaryTextColor()
        );

        PhoneTextRenderer.drawString(graphics, this.f_96547_,
            Component.m_237115_("screen.jalvoto_smartphones.group.notification.mute"),
            this.phoneX + 18,
            this.phoneY + 82,
            contentTextColor(),
            false
        );
        PhoneTextRenderer.drawString(graphics, this.f_96547_,
            Component.m_237115_("screen.jalvoto_smartphones.group.notification.show"),
            this.phoneX + 18,
            this.phoneY + 132,
            contentTextColor(),
            false
        );
        PhoneTextRenderer.drawString(graphics, this.f_96547_,
            Component.m_237115_("screen.jalvoto_smartphones.group.notification.sound"),
            this.phoneX + 18,
            this.phoneY + 182,
            contentTextColor(),
            false
        );

        // The summary follows only the muted flag: a warning color when muted and a success color
        // otherwise, whatever the other two flags are.
        PhoneTextRenderer.drawCenteredString(
            graphics,
            this.f_96547_,
            Component.m_237115_(this.settings.muted()
                ? "screen.jalvoto_smartphones.group.notification.muted_description"
                : "screen.jalvoto_smartphones.group.notification.active_description"),
            this.phoneX + this.phoneWidth / 2,
            this.phoneY + 220,
            this.settings.muted() ? warningTextColor() : successTextColor()
        );
        // Once set by a save, the notice remains, since nothing in this screen clears status.
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, this.status,
                this.phoneX + this.phoneWidth / 2,
                this.phoneY + 250,
                successTextColor()
            );
        }
    }

    /**
     * Linear search by id over the groups in the latest client state, returning null when none
     * matches.
     */
    private PhoneSnapshot.Group findCurrentGroup() {
        return ClientPhoneState.get().groups().stream()
            .filter(group -> group.id().equals(this.initialGroup.id()))
            .findFirst()
            .orElse(null);
    }

    /**
     * Falls back to the snapshot passed at construction when the state no longer lists the group,
     * so callers always get a group.
     */
    private PhoneSnapshot.Group currentGroup() {
        PhoneSnapshot.Group group = findCurrentGroup();
        return group == null ? this.initialGroup : group;
    }
}
