/*
 * Quick-settings panel with four toggle cards (notification mode, theme, battery saver, clock) and
 * buttons to the notification center and the full settings. The constructor copies the current
 * values from ClientPhoneState into fields once. The cards read those fields through lambdas each
 * frame, and each toggle edits the fields and then sends a payload to the server. Settings toggles
 * go through saveAndRefresh, which builds a whole PhoneSettings from the current one, while
 * battery saver sends its own payload.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;
import com.jalvoto.smartphones.network.payload.SetBatterySaverPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class QuickControlsScreen extends PhoneScreen {

    /**
     * May be null, in which case the back button opens a new HomeScreen instead.
     */
    private final Screen previous;

    /**
     * Local working copies that the cards read. highContrast has no card; it is only carried so
     * saveAndRefresh sends it back unchanged.
     */
    private boolean soundsEnabled;
    private boolean notificationsEnabled;
    private String themeMode;
    private boolean highContrast;
    private boolean showClock;
    private boolean batterySaver;

    public QuickControlsScreen(Screen previous) {
        super(Component.m_237115_(
                "screen.jalvoto_smartphones.quick_controls.title"));
        this.previous = previous;
        readSettings();
    }

    private void readSettings() {
        PhoneSettings settings = ClientPhoneState.get().settings();
        soundsEnabled = settings.soundsEnabled();
        notificationsEnabled = settings.notificationsEnabled();
        themeMode = settings.themeMode();
        highContrast = settings.highContrast();
        showClock = settings.showClock();
        // Battery saver is read from ClientPhoneState directly, not from PhoneSettings, matching
        // its separate payload.
        batterySaver = ClientPhoneState.batterySaver();
    }

    @Override
    protected boolean notificationCenterEnabled() {
        return false;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(previous != null
                                ? previous : new HomeScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());

        // Two columns with 14-pixel outer margins and an 8-pixel gap. For phoneWidth 200,
        // cardWidth is 82, giving columns at 14–96 and 104–186.
        int cardWidth = (phoneWidth - 36) / 2;

        // The sound card counts as "on" whenever notifications are enabled, so silent mode still
        // shows the on styling.
        m_142416_(new QuickControlButton(
                phoneX + 14, phoneY + 62, cardWidth,
                "sound",
                Component.m_237115_("screen.jalvoto_smartphones.quick_controls.sound"),
                this::notificationModeLabel,
                () -> notificationsEnabled,
                this::cycleNotificationMode));

        // For the theme card, "on" means dark mode; the status key is built from the themeMode
        // string.
        m_142416_(new QuickControlButton(
                phoneX + 22 + cardWidth, phoneY + 62, cardWidth,
                "theme",
                Component.m_237115_("screen.jalvoto_smartphones.quick_controls.theme"),
                () -> Component.m_237115_(
                        "screen.jalvoto_smartphones.theme." + themeMode),
                () -> themeMode.equals("dark"),
                this::toggleTheme));

        // The second row starts at +139, 77 below the first, which leaves 7 pixels under the
        // 70-high cards.
        m_142416_(new QuickControlButton(
                phoneX + 14, phoneY + 139, cardWidth,
                "battery",
                Component.m_237115_(
                        "screen.jalvoto_smartphones.quick_controls.battery_saver"),
                () -> toggleLabel(batterySaver),
                () -> batterySaver,
                this::toggleBatterySaver));

        m_142416_(new QuickControlButton(
                phoneX + 22 + cardWidth, phoneY + 139, cardWidth,
                "clock",
                Component.m_237115_("screen.jalvoto_smartphones.quick_controls.clock"),
                () -> toggleLabel(showClock),
                () -> showClock,
                this::toggleClock));

        m_142416_(PhoneButton.builder(
                        Component.m_237115_(
                                "screen.jalvoto_smartphones.quick_controls.notifications"),
                        button -> f_96541_.m_91152_(new NotificationCenterScreen(this)))
                .bounds(phoneX + 34, phoneY + 226, phoneWidth - 68, 22).build());

        m_142416_(PhoneButton.builder(
                        Component.m_237115_("app.jalvoto_smartphones.settings"),
                        button -> f_96541_.m_91152_(new SettingsScreen()))
                .bounds(phoneX + 34, phoneY + 258, phoneWidth - 68, 22).build());
    }

    /**
     * Cycles standard (notifications and sound) to silent (notifications only) to do-not-disturb
     * (neither) and back. A stray state with notifications off but sound on falls into the last
     * branch and resets to standard.
     */
    private void cycleNotificationMode() {
        if (notificationsEnabled && soundsEnabled) {
            soundsEnabled = false;
        } else if (notificationsEnabled) {
            notificationsEnabled = false;
            soundsEnabled = false;
        } else {
            notificationsEnabled = true;
            soundsEnabled = true;
        }
        saveAndRefresh();
    }

    private void toggleTheme() {
        themeMode = themeMode.equals("dark") ? "light" : "dark";
        saveAndRefresh();
    }

    private void toggleBatterySaver() {
        // At or below 15 percent, the toggle cannot switch saver off: it forces the local flag
        // true and sends no payload.
        if (ClientPhoneState.batteryPercent() <= 15) {
            batterySaver = true;
            m_232761_();
            return;
        }

        batterySaver = !batterySaver;
        PacketDistributor.sendToServer(new SetBatterySaverPayload(batterySaver));
        m_232761_();
    }

    private void toggleClock() {
        showClock = !showClock;
        saveAndRefresh();
    }

    /**
     * Starts from the current PhoneSettings so fields outside the quick controls are kept, then
     * sends all five local values even when only one changed.
     */
    private void saveAndRefresh() {
        PhoneSettings current = ClientPhoneState.get().settings();
        PacketDistributor.sendToServer(new SaveSettingsPayload(current.withQuickControls(
                soundsEnabled,
                notificationsEnabled,
                themeMode,
                highContrast,
                showClock)));
        m_232761_();
    }

    /**
     * Maps the two flags to the same three mode names used by cycleNotificationMode.
     */
    private Component notificationModeLabel() {
        String mode = !notificationsEnabled
                ? "do_not_disturb"
                : soundsEnabled ? "standard" : "silent";
        return Component.m_237115_(
                "screen.jalvoto_smartphones.settings.notification_mode." + mode);
    }

    private Component toggleLabel(boolean enabled) {
        return Component.m_237115_(enabled
                ? "screen.jalvoto_smartphones.on"
                : "screen.jalvoto_smartphones.off");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);

        PhoneTextRenderer.drawCenteredString(
                graphics,
                f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.quick_controls.hint"),
                phoneX + phoneWidth / 2,
                phoneY + 49,
                contentTextColor());

        // The hint is drawn small. The translation moves the origin to the panel's horizontal
        // centre, so drawing at minus half the text width centres it, and scaling after
        // translating keeps that centre fixed.
        float statusHintScale = 0.72F * PhoneTextRenderer.scale();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(
                phoneX + phoneWidth / 2.0F,
                phoneY + 304.0F,
                0.0F);
        graphics.m_280168_().m_85841_(statusHintScale, statusHintScale, 1.0F);
        Component statusHint = Component.m_237115_(
                "screen.jalvoto_smartphones.quick_controls.status_bar_hint");
        graphics.m_280614_(
                f_96547_,
                statusHint,
                -f_96547_.m_92852_(statusHint) / 2,
                0,
                isDarkTheme() ? 0xFF99A59F : 0xFF536158,
                false);
        // Restores the pose pushed above so the scale does not leak into later drawing.
        graphics.m_280168_().m_85849_();
    }
}
