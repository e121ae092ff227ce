/*
 * Lists the installed apps that declare at least one permission, five per page, and shows for each
 * how many of its permissions the client state reports as granted. Tapping a row opens
 * AppPermissionDetailScreen for that app. The two flags fixed at construction decide where the
 * back button leads, and they are passed on to the detail screen so the origin is kept. The page
 * index stays in the screen between m_7856_ runs and is clamped each time against the current app
 * list.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.app.SmartphoneAppRegistry;
import com.jalvoto.smartphones.client.ClientPhoneState;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class AppPermissionsScreen extends PhoneScreen {
    private int page;
    private final boolean settingsEntry;
    private final boolean storeParent;

    /**
     * Public entry uses settingsEntry false and storeParent true, so back opens
     * NephStoreScreen(false).
     */
    public AppPermissionsScreen() {
        this(false, true);
    }

    /**
     * With storeParent false, back leads to the settings apps page when settingsEntry is true,
     * otherwise to a plain NephStoreScreen.
     */
    AppPermissionsScreen(boolean settingsEntry) {
        this(settingsEntry, false);
    }

    AppPermissionsScreen(boolean settingsEntry, boolean storeParent) {
        super(Component.m_237115_("screen.jalvoto_smartphones.permissions.title"));
        this.settingsEntry = settingsEntry;
        this.storeParent = storeParent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // storeParent is checked before settingsEntry, so (true, true) returns to
        // NephStoreScreen(true) and never to SettingsScreen.
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> this.f_96541_.m_91152_(this.storeParent
                                ? new NephStoreScreen(this.settingsEntry)
                                : this.settingsEntry
                                ? new SettingsScreen(SettingsScreen.PAGE_APPS)
                                : new NephStoreScreen()))
                .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20)
                .build());
        List<SmartphoneApp> apps = this.apps();
        // Ceiling division by five with a floor of one page: 0 apps gives 1 page, 5 gives 1, and 6
        // gives 2.
        int pageCount = Math.max(1, (apps.size() + 4) / 5);
        // Keeps a stored page valid if apps were removed. For example, page 2 with only 7 apps
        // left (2 pages) becomes page 1.
        this.page = Math.max(0, Math.min(this.page, pageCount - 1));
        List<SmartphoneApp> visible = apps.stream()
                .skip(this.page * 5L)
                .limit(5L)
                .toList();
        for (int i = 0; i < visible.size(); i++) {
            SmartphoneApp app = visible.get(i);
            // Asks ClientPhoneState about each declared permission, keyed by app.id().m_135815_(),
            // and counts the grants for the "allowed of total" summary.
            long allowed = app.permissions().stream()
                    .filter(permission -> ClientPhoneState.get().permissionGranted(
                            app.id().m_135815_(), permission))
                    .count();
            // Rows start 58 px below the phone top and are spaced 51 px apart, so five rows fit
            // above the paging buttons at 316.
            this.m_142416_(new MessageSettingsOptionButton(
                    this.phoneX + 14, this.phoneY + 58 + i * 51, this.phoneWidth - 28,
                    app.title(),
                    Component.m_237110_(
                            "screen.jalvoto_smartphones.permissions.summary",
                            allowed, app.permissions().size()),
                    app.icon(),
                    () -> this.f_96541_.m_91152_(new AppPermissionDetailScreen(
                            app, this.settingsEntry, this.storeParent))));
        }
        if (pageCount > 1) {
            PhoneButton previous = this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                        this.page--;
                        this.m_232761_();
                    })
                    .bounds(this.phoneX + 14, this.phoneY + 316, 30, 18)
                    .build());
            // Previous is enabled only after the first page, and next only before the last page.
            previous.f_93623_ = this.page > 0;
            PhoneButton next = this.m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                        this.page++;
                        this.m_232761_();
                    })
                    .bounds(this.phoneX + this.phoneWidth - 44, this.phoneY + 316, 30, 18)
                    .build());
            next.f_93623_ = this.page + 1 < pageCount;
        }
    }

    /**
     * Only apps that are installed and have a non-empty permission list appear, so an app with no
     * permissions is never listed.
     */
    private List<SmartphoneApp> apps() {
        return SmartphoneAppRegistry.all().stream()
                .filter(app -> ClientPhoneState.get().appInstalled(app.id().m_135815_()))
                .filter(app -> !app.permissions().isEmpty())
                .toList();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.renderHeader(graphics);
    }
}
