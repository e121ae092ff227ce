/*
 * Lets the user name a new app folder and tick installed apps that are not yet in any folder, four
 * per page. Toggling an app or changing page copies the typed name into a field before rebuilding,
 * because a rebuild replaces the name box. Saving appends the folder to the current list, encodes
 * all folders as one string, sends it to the server and returns to the drawer. The encode helper
 * is also used by the folder screen to delete a folder.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.app.SmartphoneAppRegistry;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneAppFolder;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveAppFoldersPayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class AppFolderCreateScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 4;
    /**
     * Path ids of the ticked apps; they survive page changes, and their insertion order becomes
     * the folder's app order.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private TypingEditBox nameInput;
    /**
     * Name copied from the box before each rebuild so the typed text is not lost.
     */
    private String folderName = "";
    private int page;
    /**
     * Empty until a save is refused, then drawn as an error line.
     */
    private Component status = Component.m_237119_();

    public AppFolderCreateScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.drawer.new_folder"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(new AppDrawerScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        nameInput = new TypingEditBox(f_96547_, phoneX + 14, phoneY + 55, phoneWidth - 28, 20,
                Component.m_237115_("screen.jalvoto_smartphones.drawer.folder_name"));
        nameInput.m_94199_(18);
        nameInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.drawer.folder_name"));
        nameInput.m_94144_(folderName);
        m_142416_(nameInput);
        List<SmartphoneApp> apps = installedApps();
        // Page stays in range through the active flags on the arrow buttons below.
        List<SmartphoneApp> visible = apps.stream().skip(page * (long) PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            SmartphoneApp app = visible.get(index);
            int y = phoneY + 94 + index * 40;
            m_142416_(PhoneButton.builder(Component.m_237113_((selected.contains(app.id().m_135815_()) ? "✓  " : "+  ")
                            + app.title().getString()), button -> {
                        String id = app.id().m_135815_();
                        // remove returns false when the id was absent, so one click adds an
                        // unticked app or drops a ticked one.
                        if (!selected.remove(id)) {
                            selected.add(id);
                        }
                        folderName = nameInput.m_94155_();
                        m_232761_();
                    })
                    .bounds(phoneX + 20, y, phoneWidth - 40, 25).build());
        }
        // Same ceiling division as the drawer: 9 apps at 4 per page give 3 pages.
        int pageCount = Math.max(1, (apps.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (pageCount > 1) {
            PhoneButton previous = m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                folderName = nameInput.m_94155_();
                page--;
                m_232761_();
            }).bounds(phoneX + 20, phoneY + 258, 28, 18).build());
            previous.f_93623_ = page > 0;
            PhoneButton next = m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                folderName = nameInput.m_94155_();
                page++;
                m_232761_();
            }).bounds(phoneX + phoneWidth - 48, phoneY + 258, 28, 18).build());
            next.f_93623_ = page + 1 < pageCount;
        }
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.drawer.create"), button -> save())
                .bounds(phoneX + 45, phoneY + 288, phoneWidth - 90, 23).build());
    }

    private List<SmartphoneApp> installedApps() {
        // Apps already in some folder are left out of the list.
        Set<String> alreadyFoldered = ClientPhoneState.get().appFolders().stream()
                .flatMap(folder -> folder.apps().stream()).collect(Collectors.toSet());
        return SmartphoneAppRegistry.all().stream()
                .filter(app -> ClientPhoneState.get().appInstalled(app.id().m_135815_()))
                .filter(app -> !alreadyFoldered.contains(app.id().m_135815_()))
                .toList();
    }

    private void save() {
        // "|" and ";" separate fields and folders in the encoded string, so they are blanked out
        // of the name.
        String name = PhoneAppFolder.normalizeName(nameInput.m_94155_())
                .replace("|", " ")
                .replace(";", " ");
        // A blank name or no ticked app shows the invalid status and sends nothing.
        if (name.isBlank() || selected.isEmpty()) {
            status = Component.m_237115_("screen.jalvoto_smartphones.drawer.folder_invalid");
            return;
        }
        // The snapshot list is copied so the new folder can be appended.
        List<PhoneAppFolder> folders = new ArrayList<>(ClientPhoneState.get().appFolders());
        folders.add(new PhoneAppFolder(name, List.copyOf(selected)));
        PacketDistributor.sendToServer(new SaveAppFoldersPayload(encode(folders)));
        f_96541_.m_91152_(new AppDrawerScreen());
    }

    /**
     * Each folder becomes name|id,id and folders are joined by ";": folder A with x,y and folder B
     * with z give "A|x,y;B|z". Names are cleaned again here, while app ids are written as stored.
     */
    static String encode(List<PhoneAppFolder> folders) {
        return folders.stream()
                .map(folder -> folder.name().replace("|", " ").replace(";", " ")
                        + "|" + String.join(",", folder.apps()))
                .collect(Collectors.joining(";"));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.drawer.choose_apps"),
                phoneX + 18, phoneY + 78, contentTextColor(), false);
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status, phoneX + phoneWidth / 2,
                    phoneY + 319, errorTextColor());
        }
    }
}
