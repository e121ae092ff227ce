/*
 * Lets the player pick one of four message statuses, each shown as a PresenceStatusButton. The
 * selection starts from ClientPhoneState, and picking a different status sends a
 * SaveMessageStatusPayload to the server. Each frame, the screen compares the stored revision with
 * ClientPhoneState.revision() and re-reads the status whenever the client state has changed.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveMessageStatusPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PresenceSettingsScreen extends PhoneScreen {
    /**
     * Array order sets the top-to-bottom order of the buttons.
     */
    private static final String[] STATUSES = {"online", "busy", "away", "invisible"};
    private long observedRevision;
    /**
     * Buttons read this through their suppliers on every frame, so changing it restyles them
     * without rebuilding.
     */
    private String selectedStatus;

    public PresenceSettingsScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.status.title_short"));
        selectedStatus = ClientPhoneState.get().messageStatus();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recording the revision at init keeps render from re-reading state that was just loaded.
        observedRevision = ClientPhoneState.revision();
        selectedStatus = ClientPhoneState.get().messageStatus();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(new MessageSettingsScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());

        int y = phoneY + 72;
        for (String status : STATUSES) {
            m_142416_(new PresenceStatusButton(
                    phoneX + 14, y, phoneWidth - 28, status,
                    Component.m_237115_("screen.jalvoto_smartphones.status." + status),
                    Component.m_237115_("screen.jalvoto_smartphones.status." + status + ".description"),
                    () -> selectedStatus.equals(status),
                    () -> selectStatus(status)
            ));
            // Each 42-pixel button plus a 6-pixel gap gives a 48-pixel step, so the fourth row
            // starts at phoneY + 216.
            y += 48;
        }
    }

    private void selectStatus(String status) {
        // Reselecting the current status sends nothing.
        if (selectedStatus.equals(status)) return;
        // The local choice is updated before the server answers. A later revision change
        // overwrites it with whatever the client state then holds.
        selectedStatus = status;
        PacketDistributor.sendToServer(new SaveMessageStatusPayload(status));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            selectedStatus = ClientPhoneState.get().messageStatus();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawString(
                graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.status.title"),
                phoneX + 14, phoneY + 50, contentTextColor(), false
        );
        PhoneTextRenderer.drawCenteredString(
                graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.status.hint"),
                phoneX + phoneWidth / 2, phoneY + phoneHeight - 36,
                secondaryTextColor()
        );
    }
}
