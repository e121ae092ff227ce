/*
 * Shows a paged three-by-three grid of the phone's app folders and of the installed apps that sit
 * in no folder, with a search box that narrows both by name. The entries are read again from
 * ClientPhoneState and SmartphoneAppRegistry on every widget build, so the grid always follows the
 * current snapshot. The per-tick hook watches the search text and render watches the state
 * revision, and either change rebuilds the widgets. Opening an app first tells the server it was
 * the last app used. When built with animateEntry, the layer slides up on an eased curve while the
 * home button stays fixed.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.app.SmartphoneAppRegistry;
import com.jalvoto.smartphones.client.ClientAppScreens;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneAppFolder;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.RememberLastAppPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AppDrawerScreen extends PhoneScreen {
    /**
     * Nine entries per page fill the three columns by three rows laid out in the widget build.
     */
    private static final int PAGE_SIZE = 9;
    private TypingEditBox search;
    /**
     * Last search text seen; it is kept across rebuilds so the new box is refilled with it and the
     * tick check can spot edits.
     */
    private String query = "";
    /**
     * Zero-based page, clamped on every build.
     */
    private int page;
    private int pageCount = 1;
    private final boolean animateEntry;
    /**
     * Millisecond time of the last widget build, where the slide starts; every rebuild sets it
     * again.
     */
    private long openedAt;
    /**
     * True only while the parent render runs, so the background override skips drawing inside the
     * shifted layer.
     */
    private boolean renderingAnimatedLayer;
    /**
     * State revision seen at the last build; render compares it to catch a new snapshot.
     */
    private long observedRevision;

    public AppDrawerScreen() {
        this(false);
    }

    AppDrawerScreen(boolean animateEntry) {
        super(Component.m_237115_("screen.jalvoto_smartphones.drawer.title"));
        this.animateEntry = animateEntry;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        openedAt = Util.m_137550_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(new HomeScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        m_142416_(PhoneButton.builder(Component.m_237113_("+"), button -> f_96541_.m_91152_(new AppFolderCreateScreen()))
                .bounds(phoneX + phoneWidth - 34, appBarButtonY(), 24, 20).build());

        search = new TypingEditBox(f_96547_, phoneX + 14, phoneY + 50, phoneWidth - 28, 20,
                Component.m_237115_("screen.jalvoto_smartphones.drawer.search"));
        search.m_94199_(32);
        search.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.drawer.search"));
        search.m_94144_(query);
        m_142416_(search);

        List<DrawerEntry> entries = entries();
        // Ceiling division with a floor of one page: 10 entries give (10 + 8) / 9 = 2 pages, and 0
        // entries still give 1.
        pageCount = Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Pulls the page back when the list shrinks, e.g. page 2 with only one page left becomes
        // 0.
        page = Math.max(0, Math.min(page, pageCount - 1));
        // The long cast keeps the skip count from overflowing int.
        List<DrawerEntry> visible = entries.stream().skip(page * (long) PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            DrawerEntry entry = visible.get(index);
            // Index 4 lands in column 1, row 1, which is 70 px right of and 72 px below the first
            // cell.
            int column = index % 3;
            int row = index / 3;
            int x = phoneX + 15 + column * 70;
            int y = phoneY + 79 + row * 72;
            // A DrawerEntry holds either a folder or an app, with the other left null, so the null
            // check picks the kind of tile.
            if (entry.folder() != null) {
                PhoneAppFolder folder = entry.folder();
                m_142416_(new AppDrawerEntryButton(x, y, 64,
                        Component.m_237113_(folder.name()),
                        Component.m_237110_("screen.jalvoto_smartphones.drawer.folder_count", folder.apps().size()),
                        null,
                        true,
                        () -> f_96541_.m_91152_(new AppFolderScreen(folder))));
            } else {
                SmartphoneApp app = entry.app();
                m_142416_(new AppDrawerEntryButton(x, y, 64, app.title(), app.description(), app.icon(),
                        false, () -> openApp(app)));
            }
        }

        if (pageCount > 1) {
            // The arrows change page and rebuild; their active flags below stop the page from
            // leaving the range.
            PhoneButton previous = m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                page--;
                m_232761_();
            }).bounds(phoneX + 14, phoneY + 306, 30, 19).build());
            previous.f_93623_ = page > 0;
            PhoneButton next = m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                page++;
                m_232761_();
            }).bounds(phoneX + phoneWidth - 44, phoneY + 306, 30, 19).build());
            next.f_93623_ = page + 1 < pageCount;
        }
    }

    private List<DrawerEntry> entries() {
        // Trimmed and lower-cased with the root locale, so matching does not depend on the user's
        // locale.
        String filter = query.strip().toLowerCase(Locale.ROOT);
        List<DrawerEntry> result = new ArrayList<>();
        // Path ids of every app that belongs to some folder.
        Set<String> folderedApps = ClientPhoneState.get().appFolders().stream()
                .flatMap(folder -> folder.apps().stream())
                .collect(Collectors.toSet());
        // Folders are added first, matched on their name.
        for (PhoneAppFolder folder : ClientPhoneState.get().appFolders()) {
            if (filter.isEmpty() || folder.name().toLowerCase(Locale.ROOT).contains(filter)) {
                result.add(new DrawerEntry(folder, null));
            }
        }
        SmartphoneAppRegistry.all().stream()
                .filter(app -> ClientPhoneState.get().appInstalled(app.id().m_135815_()))
                .filter(app -> !filter.isEmpty() || !folderedApps.contains(app.id().m_135815_()))
                .filter(app -> filter.isEmpty()
                        || app.title().getString().toLowerCase(Locale.ROOT).contains(filter))
                .forEach(app -> result.add(new DrawerEntry(null, app)));
        return result;
    }

    private void openApp(SmartphoneApp app) {
        // With no screen for the id the tap does nothing, and the server is not told.
        Screen screen = ClientAppScreens.create(app.id());
        if (screen == null) {
            return;
        }
        // The full id string, namespace included, is what goes to the server.
        PacketDistributor.sendToServer(new RememberLastAppPayload(app.id().toString()));
        f_96541_.m_91152_(screen);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // An edit resets to the first page and rebuilds; focus is then set on the new search box,
        // since the rebuild replaces the old one.
        if (search != null && !search.m_94155_().equals(query)) {
            query = search.m_94155_();
            page = 0;
            m_232761_();
            m_264313_(search);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A new snapshot, such as the one after a folder is saved, rebuilds the entries first.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        // Computed once per frame so the widgets and labels all slide by the same amount.
        int offset = entryOffset();
        // The background is drawn here, outside the shift, and the scissor then clips the sliding
        // layer to the phone body.
        m_280273_(graphics);
        graphics.m_280588_(phoneX, phoneY, phoneX + phoneWidth, phoneY + phoneHeight);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, offset, 0.0F);
        renderingAnimatedLayer = true;
        // While the flag is set, the background override does nothing, so no background is drawn
        // over the shifted layer.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderingAnimatedLayer = false;
        renderHeader(graphics);
        // entries() is rebuilt each frame only to decide whether to show the empty message.
        if (entries().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.drawer.empty"),
                    phoneX + phoneWidth / 2, phoneY + 145, contentTextColor());
        }
        if (pageCount > 1) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237113_(page + 1 + " / " + pageCount),
                    phoneX + phoneWidth / 2, phoneY + 311, contentTextColor());
        }
        // The shift is popped and clipping ends before the home buttons are drawn, so they stay
        // fixed and unclipped.
        graphics.m_280168_().m_85849_();
        graphics.m_280618_();
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof PhoneHomeButton homeButton) {
                homeButton.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        if (!renderingAnimatedLayer) {
            super.m_280273_(graphics);
        }
    }

    private int entryOffset() {
        // Mode "off", or a screen built without animateEntry, gives no slide.
        if (!animateEntry || ClientPhoneState.effectiveAnimationMode().equals("off")) {
            return 0;
        }
        long duration = ClientPhoneState.effectiveAnimationMode().equals("reduced") ? 100L : 210L;
        // Linear progress from 0 to 1 over 100 ms in reduced mode and 210 ms otherwise, capped at
        // 1.
        float progress = Math.min(1.0F, (float) (Util.m_137550_() - openedAt) / duration);
        // Ease-out: at progress 0.5 eased is 1 − 0.25 = 0.75, so three quarters of the distance is
        // covered.
        float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
        // The layer starts phoneHeight − 22 px down and settles at 0; with a 300 px phone at half
        // progress, 278 × 0.25 = 69.5 rounds to 70.
        return Math.round((phoneHeight - 22) * (1.0F - eased));
    }

    private record DrawerEntry(PhoneAppFolder folder, SmartphoneApp app) {
    }
}
