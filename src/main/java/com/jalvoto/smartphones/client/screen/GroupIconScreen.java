/*
 * Screen where the player picks a group's icon from a two-column grid of option buttons. Each new
 * pick is sent to the server immediately and the screen's widgets are refreshed. The screen
 * remembers the last client state revision it saw; when that revision changes during rendering, it
 * looks the group up again so the highlighted option follows the shared state, or leaves for the
 * messages screen if the group is gone. The back button returns to the group options with the
 * latest copy of the group.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.GroupIcons;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.SaveGroupIconPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class GroupIconScreen extends PhoneScreen {
    private final PhoneSnapshot.Group initialGroup;
    private String selected;
    private long observedRevision;

    GroupIconScreen(PhoneSnapshot.Group group) {
        super(Component.m_237115_("screen.jalvoto_smartphones.group.icon_title"));
        this.initialGroup = group;
        this.selected = GroupIcons.normalize(group.icon());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recorded at setup so that only state changes arriving after this point cause a reread in
        // render.
        this.observedRevision = ClientPhoneState.revision();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                button -> this.f_96541_.m_91152_(new GroupOptionsScreen(currentGroup())))
            .bounds(this.phoneX + 10, appBarButtonY(), 24, 20).build());

        // Two equal columns fill the phone width minus 10 px margins and an 8 px gap; a 250 px
        // phone gives (250-20-8)/2 = 111 px options. Rows are 77 px apart, so index 3 lands in the
        // right column at phoneY+130.
        int gap = 8;
        int optionWidth = (this.phoneWidth - 20 - gap) / 2;
        for (int index = 0; index < GroupIcons.ALL.size(); index++) {
            String icon = GroupIcons.ALL.get(index);
            int x = this.phoneX + 10 + (index % 2) * (optionWidth + gap);
            int y = this.phoneY + 53 + (index / 2) * 77;
            // Each option reads the current choice through a supplier rather than a copied value,
            // so its highlight follows later changes to selected.
            this.m_142416_(new GroupIconOptionButton(
                x,
                y,
                optionWidth,
                69,
                icon,
                () -> this.selected,
                this::selectIcon
            ));
        }
    }

    /**
     * Comparing normalized names turns a click on the option already chosen into a no-op, so no
     * duplicate save is sent. The local choice changes before any reply from the server.
     */
    private void selectIcon(String icon) {
        String normalized = GroupIcons.normalize(icon);
        if (this.selected.equals(normalized)) {
            return;
        }
        this.selected = normalized;
        PacketDistributor.sendToServer(new SaveGroupIconPayload(this.initialGroup.id(), this.selected));
        this.m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // When the shared state has moved on, the group is looked up again. If it is no longer
        // listed, the screen switches to messages and skips drawing this frame; otherwise the
        // selection is reset to the stored icon.
        if (this.observedRevision != ClientPhoneState.revision()) {
            this.observedRevision = ClientPhoneState.revision();
            PhoneSnapshot.Group current = findCurrentGroup();
            if (current == null) {
                this.f_96541_.m_91152_(new MessagesScreen());
                return;
            }
            this.selected = GroupIcons.normalize(current.icon());
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredString(
            graphics,
            this.f_96547_,
            Component.m_237115_("screen.jalvoto_smartphones.group.icon_shared_hint"),
            this.phoneX + this.phoneWidth / 2,
            this.phoneY + 296,
            secondaryTextColor()
        );
    }

    private PhoneSnapshot.Group findCurrentGroup() {
        return ClientPhoneState.get().groups().stream()
            .filter(group -> group.id().equals(this.initialGroup.id()))
            .findFirst()
            .orElse(null);
    }

    /**
     * Falls back to the group passed at construction when the state no longer lists it, so the
     * back button always has a group to open.
     */
    private PhoneSnapshot.Group currentGroup() {
        PhoneSnapshot.Group current = findCurrentGroup();
        return current == null ? this.initialGroup : current;
    }
}
