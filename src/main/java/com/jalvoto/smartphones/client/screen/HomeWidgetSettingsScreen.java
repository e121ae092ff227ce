/*
 * Settings page for turning each of the four home widgets on or off. The constructor copies the
 * widget flags and layout string from the current ClientPhoneState settings into fields. Each
 * toggle flips one flag. Turning a widget on first asks HomeWidgetLayout for a free anchor and
 * moves the widget there; if there is none, it reverts and shows a conflict. Every accepted change
 * sends a full PhoneSettings to the server, built from the current client settings with this
 * screen's widget fields swapped in. m_88315_ draws labels beside the toggles and the status line
 * below them.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.HomeWidgetLayout;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class HomeWidgetSettingsScreen extends PhoneScreen {
    private boolean info;
    private boolean messages;
    private boolean notes;
    private boolean profile;
    private boolean expandedMessages;
    private boolean expandedWeather;
    /**
     * Edited locally by the toggles and sent only as part of draftSettings. It is not re-read from
     * ClientPhoneState while the screen is open.
     */
    private String widgetLayout;
    /**
     * Empty until the first toggle press, and m_88315_ draws nothing for an empty status.
     */
    private Component status = Component.m_237119_();
    private boolean statusError;

    public HomeWidgetSettingsScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.settings.home_widgets"));
        PhoneSettings settings = ClientPhoneState.get().settings();
        this.info = settings.showHomeInfoWidget();
        this.messages = settings.showHomeMessagesWidget();
        this.notes = settings.showHomeNotesWidget();
        this.profile = settings.showHomeProfileWidget();
        this.expandedMessages = settings.expandHomeMessagesWidget();
        this.expandedWeather = settings.expandHomeWeatherWidget();
        this.widgetLayout = settings.homeWidgetLayout();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The back arrow opens the settings screen on its home page. Changes have already been
        // sent by then, so nothing is saved here.
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), b -> f_96541_.m_91152_(new SettingsScreen(SettingsScreen.PAGE_HOME)))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // Toggle rows are 48 px apart. The info widget needs no app, so its toggle is always
        // usable; the profile widget depends on the contacts app.
        addToggle("info", phoneY + 78, null, () -> info, value -> info = value);
        addToggle("messages", phoneY + 126, "messages", () -> messages, value -> messages = value);
        addToggle("notes", phoneY + 174, "notes", () -> notes, value -> notes = value);
        addToggle("profile", phoneY + 222, "contacts", () -> profile, value -> profile = value);
    }

    private void addToggle(String key, int y, String requiredApp, BooleanSupplier getter, Consumer<Boolean> setter) {
        // A null requiredApp counts as installed.
        boolean appInstalled = requiredApp == null || ClientPhoneState.get().appInstalled(requiredApp);
        Button button = m_142416_(PhoneButton.builder(
                appInstalled
                        ? toggleValue(getter.getAsBoolean())
                        : Component.m_237115_("screen.jalvoto_smartphones.settings.app_uninstalled"), b -> {
            // The setter runs before draftSettings, so both the draft and the anchor search
            // already see the widget as on.
            boolean next = !getter.getAsBoolean();
            setter.accept(next);
            if (next) {
                PhoneSettings draft = draftSettings();
                int destination = HomeWidgetLayout.availableAnchor(
                        key, draft, ClientPhoneState.get().installedApps(),
                        draft.homeAppOrder(), widgetLayout);
                // A negative anchor means there is no free slot. The flag is reverted and the
                // method returns before the label update and save, so nothing is sent.
                if (destination < 0) {
                    setter.accept(false);
                    status = Component.m_237115_("screen.jalvoto_smartphones.settings.widget_conflict");
                    statusError = true;
                    return;
                }
                // Turning a widget off leaves widgetLayout untouched; only turning one on moves
                // it.
                widgetLayout = HomeWidgetLayout.move(widgetLayout, key, destination, draft);
            }
            b.m_93666_(toggleValue(next));
            save();
        }).bounds(phoneX + 150, y, 72, 20).build());
        // f_93623_ follows appInstalled, which pairs with the uninstalled label set above.
        button.f_93623_ = appInstalled;
    }

    private Component toggleValue(boolean enabled) {
        return Component.m_237115_(enabled ? "screen.jalvoto_smartphones.on" : "screen.jalvoto_smartphones.off");
    }

    private void save() {
        // A success status also clears any earlier conflict error.
        status = Component.m_237115_("screen.jalvoto_smartphones.settings.widgets_saved"); statusError = false;
        PacketDistributor.sendToServer(new SaveSettingsPayload(draftSettings()));
    }

    private PhoneSettings draftSettings() {
        PhoneSettings s = ClientPhoneState.get().settings();
        // Every non-widget field is copied from the client's settings at call time, so the payload
        // puts this screen's widget choices on top of the current values. Arguments must keep the
        // PhoneSettings constructor's order.
        return new PhoneSettings(s.themeMode(), s.accentColor(), s.wallpaper(), s.soundsEnabled(), s.soundVolume(),
                s.notificationsEnabled(), s.twentyFourHourTime(), s.confirmBeforeDelete(), s.openLastApp(),
                s.showClock(), s.showAppLabels(), s.homeLayout(), s.messageRingtone(), s.lockScreenEnabled(), s.lockPin(),
                s.lockWallpaper(), s.interfaceTextSize(), s.animationMode(), s.highContrast(), s.leftHanded(),
                s.escapeAction(), s.pauseInSingleplayer(), s.closeOnDamage(), s.buttonSoundsEnabled(),
                s.buttonSoundVolume(), s.homeAppOrder(), info, messages, notes, profile, expandedMessages,
                expandedWeather, widgetLayout, s.lockNotificationPrivacy(), s.callRingtone(), s.visualTheme());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.m_88315_(g, mouseX, mouseY, delta);
        renderHeader(g);
        PhoneTextRenderer.drawCenteredWrappedString(g, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.widgets_hint"), phoneX + phoneWidth / 2, phoneY + 49, phoneWidth - 28, 2, secondaryTextColor());
        // Each label is drawn 6 px below its toggle's y so the text lines up with the 20 px tall
        // button.
        drawWidgetLabel(g, "info", phoneY + 84);
        drawWidgetLabel(g, "messages", phoneY + 132);
        drawWidgetLabel(g, "notes", phoneY + 180);
        drawWidgetLabel(g, "profile", phoneY + 228);
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(g, this.f_96547_, status, phoneX + phoneWidth / 2, phoneY + 276, statusError ? errorTextColor() : successTextColor());
            // The conflict hint is shown only while the last press was rejected.
            if (statusError) {
                PhoneTextRenderer.drawCenteredWrappedString(
                        g, this.f_96547_,
                        Component.m_237115_("screen.jalvoto_smartphones.settings.widget_conflict_hint"),
                        phoneX + phoneWidth / 2, phoneY + 292, phoneWidth - 28, 2, 0xFFFFD27A);
            }
        }
    }

    private void drawWidgetLabel(GuiGraphics graphics, String key, int y) {
        PhoneTextRenderer.drawString(
                graphics,
                this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.settings.widget." + key),
                phoneX + 18,
                y,
                contentTextColor(),
                false);
    }
}
