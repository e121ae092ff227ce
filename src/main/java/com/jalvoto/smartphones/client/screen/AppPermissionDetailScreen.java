/*
 * Shows one app's icon, title and up to six of its permissions, each with an on/off toggle. A
 * toggle sends the server the reverse of the grant that ClientPhoneState holds at click time and
 * changes nothing locally. The label is updated once a new state revision arrives and render
 * rebuilds the widgets. The back button reopens the permissions list with the same two flags this
 * screen was given.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SetAppPermissionPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class AppPermissionDetailScreen extends PhoneScreen {
    private final SmartphoneApp app;
    /**
     * Handed back unchanged to AppPermissionsScreen; the one-argument constructor uses false here
     * and true for storeParent.
     */
    private final boolean settingsEntry;
    private final boolean storeParent;
    /**
     * Revision seen at the last build; a different value in render triggers a rebuild.
     */
    private long observedRevision;

    AppPermissionDetailScreen(SmartphoneApp app) {
        this(app, false, true);
    }

    AppPermissionDetailScreen(SmartphoneApp app, boolean settingsEntry, boolean storeParent) {
        super(Component.m_237115_("screen.jalvoto_smartphones.permissions.app_title"));
        this.app = app;
        this.settingsEntry = settingsEntry;
        this.storeParent = storeParent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new AppPermissionsScreen(settingsEntry, storeParent)))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // Only the first six permissions get rows, spaced 38 px apart.
        for (int index = 0; index < Math.min(6, app.permissions().size()); index++) {
            String permission = app.permissions().get(index);
            boolean granted = ClientPhoneState.get().permissionGranted(app.id().m_135815_(), permission);
            m_142416_(PhoneButton.builder(Component.m_237115_(granted
                                    ? "screen.jalvoto_smartphones.on" : "screen.jalvoto_smartphones.off"),
                            button -> PacketDistributor.sendToServer(new SetAppPermissionPayload(
                                    app.id().m_135815_(), permission,
                                    !ClientPhoneState.get().permissionGranted(app.id().m_135815_(), permission))))
                    .bounds(phoneX + phoneWidth - 82, phoneY + 91 + index * 38, 58, 20)
                    .build());
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        // Row backgrounds are filled before the parent draws the widgets, so the toggles appear on
        // top of them.
        for (int index = 0; index < Math.min(6, app.permissions().size()); index++) {
            int y = phoneY + 91 + index * 38;
            graphics.m_280509_(phoneX + 14, y - 5, phoneX + phoneWidth - 14,
                    y + 27, isDarkTheme() ? 0xFF29312E : 0xFFF8F6F0);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        // Draws the whole 32 × 32 texture at 32 × 32 size.
        graphics.m_280411_(app.icon(), phoneX + 18, phoneY + 54, 32, 32, 0.0F, 0.0F, 32, 32, 32, 32);
        PhoneTextRenderer.drawClippedString(graphics, f_96547_, app.title(), phoneX + 60, phoneY + 65,
                phoneWidth - 86, contentTextColor());
        for (int index = 0; index < Math.min(6, app.permissions().size()); index++) {
            String permission = app.permissions().get(index);
            int y = phoneY + 91 + index * 38;
            // The label key is formed from the permission string itself.
            PhoneTextRenderer.drawClippedString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.store.permission." + permission),
                    phoneX + 22, y + 3, phoneWidth - 112, contentTextColor());
        }
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.permissions.hint"),
                phoneX + phoneWidth / 2, phoneY + 323, secondaryTextColor());
    }
}
