/*
 * Lets the player pick one of three notification modes, each mapped to two settings flags, and
 * sends the choice to the server. The constructor derives the starting mode from the cached client
 * settings. m_7856_ lays out three mode rows plus buttons for the sources list, the sound settings
 * screen and a test notification. Pressing a mode row updates mode and calls save(), and the
 * render method then draws a hint and, after a save, a saved-status line.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class NotificationSettingsScreen extends PhoneScreen {
    /**
     * Holds one of "silent", "standard" or "do_not_disturb"; the mode rows compare against it to
     * tell which one is selected.
     */
    private String mode;
    private Component status = Component.m_237119_();

    public NotificationSettingsScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.settings.notifications_title"));
        PhoneSettings settings = ClientPhoneState.get().settings();
        // Notifications off takes priority over sounds, so notificationsEnabled false with
        // soundsEnabled true still opens as do_not_disturb. Otherwise sounds on gives standard and
        // sounds off gives silent.
        mode = !settings.notificationsEnabled() ? "do_not_disturb" : settings.soundsEnabled() ? "standard" : "silent";
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(new SoundSettingsScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // Rows are spaced 42 pixels apart (57, 99, 141), and each value string also serves as the
        // suffix of that row's title and description keys.
        addMode("silent", phoneY + 57, 0xFF6C88A5);
        addMode("standard", phoneY + 99, 0xFF65B96E);
        addMode("do_not_disturb", phoneY + 141, 0xFFB45B5B);
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.notification_sources.open"),
                        button -> this.f_96541_.m_91152_(new NotificationSourcesScreen()))
                .bounds(phoneX + 40, phoneY + 187, phoneWidth - 80, 20).build());
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.settings.test_notification"),
                        button -> PhoneNotificationOverlay.showTestNotification())
                .bounds(phoneX + 64, phoneY + 219, 112, 20).build());
    }

    private void addMode(String value, int y, int color) {
        // The selected state is passed as a supplier rather than a fixed boolean, so it reads mode
        // each time it is called.
        m_142416_(new NotificationModeButton(phoneX + 14, y, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.notification_mode." + value),
                Component.m_237115_("screen.jalvoto_smartphones.settings.notification_mode." + value + ".description"), color,
                () -> mode.equals(value), () -> {
            mode = value;
            save();
        }));
    }

    private void save() {
        PhoneSettings current = ClientPhoneState.get().settings();
        // This is the inverse of the constructor's mapping: do_not_disturb gives notifications
        // false and sounds false, standard gives true and true, and silent gives true and false.
        // Because do_not_disturb also writes sounds off, reopening the screen maps back to
        // do_not_disturb.
        boolean notifications = !mode.equals("do_not_disturb");
        boolean sounds = mode.equals("standard");
        // The status is set before the request is sent, and nothing here waits for the server to
        // accept it.
        status = Component.m_237115_("screen.jalvoto_smartphones.settings.saved");
        // Every other field is copied from the current cached settings, so only the sound and
        // notification flags change.
        PacketDistributor.sendToServer(new SaveSettingsPayload(new PhoneSettings(
                current.themeMode(), current.accentColor(), current.wallpaper(), sounds, current.soundVolume(), notifications,
                current.twentyFourHourTime(), current.confirmBeforeDelete(), current.openLastApp(), current.showClock(), current.showAppLabels(),
                current.homeLayout(), current.messageRingtone(), current.lockScreenEnabled(), current.lockPin(), current.lockWallpaper(),
                current.interfaceTextSize(), current.animationMode(), current.highContrast(), current.leftHanded(), current.escapeAction(),
                current.pauseInSingleplayer(), current.closeOnDamage(), current.buttonSoundsEnabled(), current.buttonSoundVolume(),
                current.homeAppOrder(), current.showHomeInfoWidget(), current.showHomeMessagesWidget(),
                current.showHomeNotesWidget(), current.showHomeProfileWidget(), current.expandHomeMessagesWidget(),
                current.expandHomeWeatherWidget(), current.homeWidgetLayout(), current.lockNotificationPrivacy(),
                current.callRingtone(), current.visualTheme())));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.settings.notification_behavior_hint"), phoneX + (phoneWidth / 2), phoneY + 252,
                phoneWidth - 30, 2, secondaryTextColor());
        // Status text appears only after save() has replaced the initial value with the saved
        // message.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, status, phoneX + (phoneWidth / 2), phoneY + 274, successTextColor());
        }
    }
}
