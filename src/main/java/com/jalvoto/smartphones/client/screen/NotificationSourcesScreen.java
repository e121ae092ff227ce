/*
 * Lists either the installed apps that declare the notifications permission or the player's
 * contacts, four per page. Each row shows whether notifications are off, visual only, or visual
 * with sound, and pressing it opens a preference screen for that source. The fields contacts and
 * page persist across button rebuilds. The tab buttons and page arrows change them and call
 * m_232761_, and m_7856_ reads them back, clamping page to the current list size before it creates
 * the rows.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.app.SmartphoneAppRegistry;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.NotificationPreference;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class NotificationSourcesScreen extends PhoneScreen {
    /**
     * False shows apps and true shows contacts.
     */
    private boolean contacts;
    private int page;

    public NotificationSourcesScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.notification_sources.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(new NotificationSettingsScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // The two tabs share the width minus 30. With phoneWidth 240 each tab is 105 wide: the
        // first spans x+12 to x+117 and the second x+123 to x+228, leaving a 6-pixel gap.
        int tabWidth = (phoneWidth - 30) / 2;
        Button appsTab = m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.notification_sources.apps"), button -> switchTab(false))
                .bounds(phoneX + 12, phoneY + 50, tabWidth, 20).build());
        Button contactsTab = m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.notification_sources.contacts"), button -> switchTab(true))
                .bounds(phoneX + 18 + tabWidth, phoneY + 50, tabWidth, 20).build());
        // The selected tab is shown disabled
        appsTab.f_93623_ = contacts;
        contactsTab.f_93623_ = !contacts;
        int size = contacts ? ClientPhoneState.get().contacts().size() : apps().size();
        // This is the ceiling of size/4 with a floor of one page: 0 or 4 entries give 1 page, 5
        // give 2 and 9 give 3.
        int pageCount = Math.max(1, (size + 3) / 4);
        // Re-clamps a page left over from a longer list. For example, page 2 becomes page 1 once
        // the list shrinks to 5 entries, and an empty list still lands on page 0.
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (contacts) initContacts(); else initApps();
        // The arrows exist only when there is more than one page, and each is inactive at its end,
        // so pressing them keeps page within 0 to pageCount-1.
        if (pageCount > 1) {
            Button previous = m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> { page--; m_232761_(); })
                    .bounds(phoneX + 14, phoneY + 294, 30, 18).build());
            previous.f_93623_ = page > 0;
            Button next = m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> { page++; m_232761_(); })
                    .bounds(phoneX + phoneWidth - 44, phoneY + 294, 30, 18).build());
            next.f_93623_ = page + 1 < pageCount;
        }
    }

    private void initApps() {
        // The skip uses a long offset. Page 1 shows entries 4 through 7, stacked at y offsets 80,
        // 132, 184 and 236.
        List<SmartphoneApp> visible = apps().stream().skip(page * 4L).limit(4L).toList();
        for (int index = 0; index < visible.size(); index++) {
            SmartphoneApp app = visible.get(index);
            NotificationPreference preference = ClientPhoneState.get().notificationForApp(app.id().m_135815_());
            m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 80 + index * 52, phoneWidth - 28,
                    app.title(), summary(preference.enabled(), preference.sound()), app.icon(),
                    () -> this.f_96541_.m_91152_(NotificationPreferenceScreen.forApp(app))));
        }
    }

    private void initContacts() {
        List<PhoneSnapshot.Contact> visible = ClientPhoneState.get().contacts().stream().skip(page * 4L).limit(4L).toList();
        for (int index = 0; index < visible.size(); index++) {
            PhoneSnapshot.Contact contact = visible.get(index);
            NotificationPreference preference = ClientPhoneState.get().notificationForContact(contact.id());
            // Contact rows pass this screen to the preference screen; app rows do not.
            m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 80 + index * 52, phoneWidth - 28,
                    Component.m_237113_(contact.name()), summary(preference.enabled(), preference.sound()), 0xFF65B96E, true,
                    () -> this.f_96541_.m_91152_(NotificationPreferenceScreen.forContact(contact, this))));
        }
    }

    private List<SmartphoneApp> apps() {
        // The list is recomputed on every call, once for the page count and again for the rows, so
        // a newly installed app shows up at the next build.
        return SmartphoneAppRegistry.all().stream()
                .filter(app -> ClientPhoneState.get().appInstalled(app.id().m_135815_()))
                .filter(app -> app.permissions().contains("notifications"))
                .toList();
    }

    private Component summary(boolean enabled, boolean sound) {
        // A disabled source shows as disabled whatever its sound flag; only enabled sources are
        // split into visual-with-sound and visual-only.
        return Component.m_237115_(!enabled ? "screen.jalvoto_smartphones.notification_sources.disabled"
                : sound ? "screen.jalvoto_smartphones.notification_sources.visual_sound"
                : "screen.jalvoto_smartphones.notification_sources.visual_only");
    }

    private void switchTab(boolean next) {
        // Pressing the tab already shown does nothing, so its page is kept; switching tabs resets
        // to the first page.
        if (contacts == next) return;
        contacts = next;
        page = 0;
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
    }
}
