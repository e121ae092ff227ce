/*
 * Lists the installed apps of one folder five per page, where each row opens its app, and offers a
 * button that deletes the folder. Stored app paths are resolved through the registry, and any that
 * resolve to null or are not installed are dropped. Deleting sends the server the encoded list of
 * all other folders, then returns to the drawer.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.app.SmartphoneAppRegistry;
import com.jalvoto.smartphones.client.ClientAppScreens;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneAppFolder;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.RememberLastAppPayload;
import com.jalvoto.smartphones.network.payload.SaveAppFoldersPayload;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AppFolderScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 5;
    /**
     * The folder as passed in; the app list is built from it rather than read again from
     * ClientPhoneState.
     */
    private final PhoneAppFolder folder;
    private int page;

    public AppFolderScreen(PhoneAppFolder folder) {
        super(Component.m_237113_(folder.name()));
        this.folder = folder;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(new AppDrawerScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        List<SmartphoneApp> apps = folder.apps().stream()
                .map(SmartphoneAppRegistry::byPath)
                .filter(Objects::nonNull)
                .filter(app -> ClientPhoneState.get().appInstalled(app.id().m_135815_()))
                .toList();
        int pageCount = Math.max(1, (apps.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamped so that a page past the end falls back to the last page.
        page = Math.max(0, Math.min(page, pageCount - 1));
        List<SmartphoneApp> visible = apps.stream()
                .skip(page * (long) PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            SmartphoneApp app = visible.get(index);
            // Rows are 51 px apart, so five rows fit between y + 55 and the bottom buttons at y +
            // 314.
            m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 55 + index * 51,
                    phoneWidth - 28, app.title(), app.description(), app.icon(),
                    () -> open(app)));
        }
        if (pageCount > 1) {
            PhoneButton previous = m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                page--;
                m_232761_();
            }).bounds(phoneX + 14, phoneY + 314, 28, 18).build());
            previous.f_93623_ = page > 0;
            PhoneButton next = m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                page++;
                m_232761_();
            }).bounds(phoneX + phoneWidth - 42, phoneY + 314, 28, 18).build());
            next.f_93623_ = page + 1 < pageCount;
        }
        // The delete button sits between the two page arrows on the same row.
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.drawer.delete_folder"),
                        button -> deleteFolder())
                .bounds(phoneX + 56, phoneY + 314, phoneWidth - 112, 19).build());
    }

    private void open(SmartphoneApp app) {
        // No screen for the id means the tap does nothing and nothing is sent.
        Screen screen = ClientAppScreens.create(app.id());
        if (screen == null) {
            return;
        }
        PacketDistributor.sendToServer(new RememberLastAppPayload(app.id().toString()));
        f_96541_.m_91152_(screen);
    }

    private void deleteFolder() {
        List<PhoneAppFolder> remaining = ClientPhoneState.get().appFolders().stream()
                .filter(value -> value != folder && !value.equals(folder))
                .toList();
        PacketDistributor.sendToServer(new SaveAppFoldersPayload(AppFolderCreateScreen.encode(remaining)));
        f_96541_.m_91152_(new AppDrawerScreen());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
    }
}
