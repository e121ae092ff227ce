/*
 * Presents the phone's sound settings. These are three option rows that open other selection
 * screens, a notification volume slider, an on/off toggle for button sounds with its own volume
 * slider, and a key-sound preview button. The constructor copies the three editable values out of
 * ClientPhoneState. The sliders and the toggle edit those copies and pass save as a callback. save
 * rebuilds a full PhoneSettings from the latest client settings, replaces only those three values,
 * and sends it to the server. A success line is drawn under the controls once save has run.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.client.TypingSoundPlayer;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class SoundSettingsScreen extends PhoneScreen {
    /**
     * Working copies taken from the settings in the constructor. m_7856_ builds its sliders and
     * toggle from these, not from the stored settings, so the widgets start from the edited
     * values.
     */
    private int notificationVolume;
    private boolean buttonSoundsEnabled;
    private int buttonSoundVolume;
    /**
     * Kept so the toggle's click handler can change this slider's f_93623_ flag.
     */
    private PhoneVolumeSlider buttonVolumeSlider;
    /**
     * Empty until the first save, and m_88315_ draws it only when its text is non-empty, so
     * nothing shows before a change.
     */
    private Component status = Component.m_237119_();

    public SoundSettingsScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.settings.sound_notifications_title"));
        PhoneSettings settings = ClientPhoneState.get().settings();
        this.notificationVolume = settings.soundVolume();
        this.buttonSoundsEnabled = settings.buttonSoundsEnabled();
        this.buttonSoundVolume = settings.buttonSoundVolume();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), b -> this.f_96541_.m_91152_(new SettingsScreen())).bounds(this.phoneX + 10, appBarButtonY(), 24, 20).build());
        // The option-row subtitles read the stored settings directly, because the notification
        // mode and both ringtones are edited on the screens these rows open, not here.
        PhoneSettings settings = ClientPhoneState.get().settings();
        // The subtitle key ends with the notificationMode result, for example
        // notification_mode.silent.
        this.m_142416_(new SoundSettingsOptionButton(
                this.phoneX + 12,
                this.phoneY + 57,
                this.phoneWidth - 24,
                Component.m_237115_("screen.jalvoto_smartphones.settings.open_notifications"),
                Component.m_237115_("screen.jalvoto_smartphones.settings.notification_mode." + notificationMode(settings)),
                SoundSettingsOptionButton.Icon.NOTIFICATIONS,
                () -> this.f_96541_.m_91152_(new NotificationSettingsScreen())));
        this.m_142416_(new SoundSettingsOptionButton(
                this.phoneX + 12,
                this.phoneY + 103,
                this.phoneWidth - 24,
                Component.m_237115_("screen.jalvoto_smartphones.settings.call_ringtone"),
                Component.m_237115_("screen.jalvoto_smartphones.settings.call_ringtone." + settings.callRingtone()),
                SoundSettingsOptionButton.Icon.CALL,
                () -> this.f_96541_.m_91152_(new CallRingtoneSelectionScreen())));
        this.m_142416_(new SoundSettingsOptionButton(
                this.phoneX + 12,
                this.phoneY + 149,
                this.phoneWidth - 24,
                Component.m_237115_("screen.jalvoto_smartphones.settings.message_ringtone"),
                Component.m_237115_("screen.jalvoto_smartphones.settings.ringtone." + settings.messageRingtone()),
                SoundSettingsOptionButton.Icon.MESSAGE,
                () -> this.f_96541_.m_91152_(new RingtoneSelectionScreen())));
        // The consumer only updates the working field; this::save is handed over as a separate
        // callback, so sending happens only when the slider invokes it.
        this.m_142416_(new PhoneVolumeSlider(this.phoneX + 18, this.phoneY + 225, this.phoneWidth - 36, this.notificationVolume,
                value -> this.notificationVolume = value, this::save));

        // The click handler flips the flag, relabels the button, sets the button-volume slider's
        // f_93623_ to the new flag and saves. For example, going from on to off sets f_93623_
        // false and sends buttonSoundsEnabled false with the volume unchanged.
        this.m_142416_(PhoneButton.builder(toggleValue(), b -> {
            this.buttonSoundsEnabled = !this.buttonSoundsEnabled;
            b.m_93666_(toggleValue());
            this.buttonVolumeSlider.f_93623_ = this.buttonSoundsEnabled;
            this.save();
        }).bounds(this.phoneX + this.phoneWidth - 88, this.phoneY + 252, 70, 20).build());
        // This slider is created after the toggle. The toggle's handler reads buttonVolumeSlider
        // only on a click, and by then the field is set.
        this.buttonVolumeSlider = this.m_142416_(new PhoneVolumeSlider(this.phoneX + 18, this.phoneY + 296, this.phoneWidth - 36, this.buttonSoundVolume,
                value -> this.buttonSoundVolume = value, this::save));
        // The starting flag must match the toggle, because the handler only updates it when
        // clicked.
        this.buttonVolumeSlider.f_93623_ = this.buttonSoundsEnabled;
        this.m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.settings.test_key_sound"), b -> {
            // The preview plays only while button sounds are on, and uses the working volume from
            // the slider.
            if (this.buttonSoundsEnabled) {
                TypingSoundPlayer.playPreview(this.buttonSoundVolume);
            }
        }).bounds(this.phoneX + 64, this.phoneY + 324, 112, 20).build());
    }

    /**
     * Picks the suffix of the translation key, and turning notifications off takes priority over
     * the sound flag. notificationsEnabled false gives do_not_disturb whatever soundsEnabled is;
     * true with soundsEnabled false gives silent.
     */
    private String notificationMode(PhoneSettings settings) {
        if (!settings.notificationsEnabled()) {
            return "do_not_disturb";
        }
        return settings.soundsEnabled() ? "standard" : "silent";
    }

    private Component toggleValue() {
        return Component.m_237115_(this.buttonSoundsEnabled
                ? "screen.jalvoto_smartphones.on"
                : "screen.jalvoto_smartphones.off");
    }

    /**
     * Copies every other field from the latest client settings, so changes made on other screens
     * survive. The arguments are positional and neighbouring fields share types, so their order
     * must match the PhoneSettings constructor exactly. The status is set before sending and does
     * not depend on any reply.
     */
    private void save() {
        PhoneSettings current = ClientPhoneState.get().settings();
        this.status = Component.m_237115_("screen.jalvoto_smartphones.settings.sound_saved");
        PacketDistributor.sendToServer(new SaveSettingsPayload(new PhoneSettings(
                current.themeMode(),
                current.accentColor(),
                current.wallpaper(),
                current.soundsEnabled(),
                this.notificationVolume,
                current.notificationsEnabled(),
                current.twentyFourHourTime(),
                current.confirmBeforeDelete(),
                current.openLastApp(),
                current.showClock(),
                current.showAppLabels(),
                current.homeLayout(),
                current.messageRingtone(),
                current.lockScreenEnabled(),
                current.lockPin(),
                current.lockWallpaper(),
                current.interfaceTextSize(),
                current.animationMode(),
                current.highContrast(),
                current.leftHanded(),
                current.escapeAction(),
                current.pauseInSingleplayer(),
                current.closeOnDamage(),
                this.buttonSoundsEnabled,
                this.buttonSoundVolume,
                current.homeAppOrder(),
                current.showHomeInfoWidget(),
                current.showHomeMessagesWidget(),
                current.showHomeNotesWidget(),
                current.showHomeProfileWidget(),
                current.expandHomeMessagesWidget(),
                current.expandHomeWeatherWidget(),
                current.homeWidgetLayout(),
                current.lockNotificationPrivacy(),
                current.callRingtone(),
                current.visualTheme())));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.renderHeader(guiGraphics);
        int textColor = this.contentTextColor();
        // Each label sits just above or beside its control from m_7856_: notification volume at
        // 210 over the slider at 225, button sounds at 258 beside the toggle at 252, and button
        // volume at 281 over the slider at 296.
        PhoneTextRenderer.drawString(guiGraphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.notification_volume"), this.phoneX + 18, this.phoneY + 210, textColor, false);
        PhoneTextRenderer.drawString(guiGraphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.button_sounds"), this.phoneX + 18, this.phoneY + 258, textColor, false);
        PhoneTextRenderer.drawString(guiGraphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.button_sound_volume"), this.phoneX + 18, this.phoneY + 281, textColor, false);
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(guiGraphics, this.f_96547_, this.status, this.phoneX + this.phoneWidth / 2, this.phoneY + 348, successTextColor());
        }
    }
}
