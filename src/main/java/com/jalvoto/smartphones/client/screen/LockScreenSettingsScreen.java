/*
 * Edits the phone's lock-screen settings: on or off, a four-digit PIN, the lock wallpaper and how
 * much of a notification shows while locked. The constructor copies those four values out of
 * ClientPhoneState into fields, and the buttons change the fields. Every accepted change goes
 * straight to the server through save, which builds a whole PhoneSettings from the current client
 * settings with only these four values replaced. Rendering draws the row labels, a small live
 * preview built from the working fields, and the last status message.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class LockScreenSettingsScreen extends PhoneScreen {
    /**
     * Working copies of the four lock settings, read once in the constructor and sent back only
     * through save.
     */
    private boolean enabled;
    private String pin;
    private String wallpaper;
    private String notificationPrivacy;
    private EditBox pinInput;
    private Button enabledButton;
    private Button wallpaperButton;
    private Button privacyButton;
    /**
     * Starts empty, so no feedback line is drawn until the first action sets one.
     */
    private Component status = Component.m_237119_();

    public LockScreenSettingsScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.settings.screen_lock"));
        var current = ClientPhoneState.get().settings();
        enabled = current.lockScreenEnabled();
        pin = current.lockPin();
        wallpaper = current.lockWallpaper();
        notificationPrivacy = current.lockNotificationPrivacy();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Back opens SettingsScreen on its privacy page.
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new SettingsScreen(SettingsScreen.PAGE_PRIVACY)))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        enabledButton = m_142416_(PhoneButton.builder(toggleLabel(),
                        button -> toggleLock())
                .bounds(phoneX + 150, phoneY + 72, 72, 20).build());

        pinInput = new EditBox(f_96547_, phoneX + 64, phoneY + 124, 112, 20,
                Component.m_237115_("screen.jalvoto_smartphones.settings.pin"));
        // The field is capped at 4 characters, the filter rejects any text with a non-digit, and
        // it starts with the stored pin. The formatter draws one bullet per character so digits
        // never show, e.g. "12" appears as two bullets.
        pinInput.m_94199_(4);
        pinInput.m_94153_(value -> value.chars().allMatch(Character::isDigit));
        pinInput.m_94144_(pin);
        pinInput.m_257771_(Component.m_237113_("••••"));
        pinInput.m_94149_((value, cursor) -> Component.m_237113_("•".repeat(value.length())).m_7532_());
        m_142416_(pinInput);
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.settings.save_pin"),
                        button -> savePin())
                .bounds(phoneX + 64, phoneY + 151, 112, 20).build());

        wallpaperButton = m_142416_(PhoneButton.builder(wallpaperLabel(), button -> cycleWallpaper())
                .bounds(phoneX + 130, phoneY + 196, 92, 20).build());
        privacyButton = m_142416_(PhoneButton.builder(privacyLabel(), button -> cyclePrivacy())
                .bounds(phoneX + 130, phoneY + 226, 92, 20).build());
    }

    private void toggleLock() {
        // Turning the lock on needs a valid PIN in the field first; turning it off skips the
        // check. In both cases the field's text becomes pin before saving.
        if (!enabled && !validPin(pinInput.m_94155_())) {
            status = Component.m_237115_("screen.jalvoto_smartphones.settings.pin_invalid");
            return;
        }
        pin = pinInput.m_94155_();
        enabled = !enabled;
        // The label is set again here because the button text was fixed when it was built.
        enabledButton.m_93666_(toggleLabel());
        save(Component.m_237115_(enabled
                ? "screen.jalvoto_smartphones.settings.screen_lock_activated"
                : "screen.jalvoto_smartphones.settings.screen_lock_deactivated"));
    }

    private void savePin() {
        // Unlike toggleLock, this saves the PIN whether or not the lock is on, so a PIN can be
        // stored before enabling.
        if (!validPin(pinInput.m_94155_())) {
            status = Component.m_237115_("screen.jalvoto_smartphones.settings.pin_invalid");
            return;
        }
        pin = pinInput.m_94155_();
        save(Component.m_237115_("screen.jalvoto_smartphones.settings.pin_saved"));
    }

    private void cycleWallpaper() {
        // indexOf gives -1 for an unknown id, so (-1 + 1) % 4 picks the first entry. Otherwise it
        // advances and wraps, e.g. "amethyst" at index 3 goes to index 0, "forest".
        int current = Arrays.asList(LockWallpaperRenderer.WALLPAPERS).indexOf(wallpaper);
        wallpaper = LockWallpaperRenderer.WALLPAPERS[
                (current + 1) % LockWallpaperRenderer.WALLPAPERS.length];
        wallpaperButton.m_93666_(wallpaperLabel());
        save(Component.m_237115_("screen.jalvoto_smartphones.settings.lock_wallpaper_saved"));
    }

    private void cyclePrivacy() {
        // Cycles full, sender, hidden and back to full; any other stored value also lands on full.
        notificationPrivacy = switch (notificationPrivacy) {
            case "full" -> "sender";
            case "sender" -> "hidden";
            default -> "full";
        };
        privacyButton.m_93666_(privacyLabel());
        save(Component.m_237115_("screen.jalvoto_smartphones.settings.lock_privacy_saved"));
    }

    private void save(Component feedback) {
        // Every other setting is taken from client state at send time, so this screen changes only
        // its four values. The arguments are positional, so their order must follow the
        // PhoneSettings constructor.
        var current = ClientPhoneState.get().settings();
        status = feedback;
        PacketDistributor.sendToServer(new SaveSettingsPayload(new PhoneSettings(
                current.themeMode(), current.accentColor(), current.wallpaper(),
                current.soundsEnabled(), current.soundVolume(), current.notificationsEnabled(),
                current.twentyFourHourTime(), current.confirmBeforeDelete(),
                current.openLastApp(), current.showClock(), current.showAppLabels(),
                current.homeLayout(), current.messageRingtone(), enabled, pin,
                wallpaper, current.interfaceTextSize(), current.animationMode(),
                current.highContrast(), current.leftHanded(), current.escapeAction(),
                current.pauseInSingleplayer(), current.closeOnDamage(),
                current.buttonSoundsEnabled(), current.buttonSoundVolume(),
                current.homeAppOrder(), current.showHomeInfoWidget(),
                current.showHomeMessagesWidget(), current.showHomeNotesWidget(),
                current.showHomeProfileWidget(), current.expandHomeMessagesWidget(),
                current.expandHomeWeatherWidget(), current.homeWidgetLayout(), notificationPrivacy,
                current.callRingtone(), current.visualTheme())));
    }

    private boolean validPin(String value) {
        // Accepts exactly four characters matching \d, e.g. "0420" passes while "123" or an empty
        // field fails; null fails without throwing.
        return value != null && value.matches("\\d{4}");
    }

    private Component toggleLabel() {
        return Component.m_237115_(enabled
                ? "screen.jalvoto_smartphones.on" : "screen.jalvoto_smartphones.off");
    }

    private Component wallpaperLabel() {
        // The label key is built from the stored id, so each entry in
        // LockWallpaperRenderer.WALLPAPERS maps to its own key.
        return Component.m_237115_("screen.jalvoto_smartphones.settings.lock_wallpaper." + wallpaper);
    }

    private Component privacyLabel() {
        return Component.m_237115_("screen.jalvoto_smartphones.settings.lock_privacy."
                + notificationPrivacy);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.settings.enable_screen_lock"),
                phoneX + 18, phoneY + 78, contentTextColor(), false);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.settings.pin"), phoneX + 18,
                phoneY + 112, contentTextColor(), false);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.settings.lock_wallpaper"),
                phoneX + 18, phoneY + 202, contentTextColor(), false);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.settings.lock_privacy"),
                phoneX + 18, phoneY + 232, contentTextColor(), false);
        renderPreview(graphics);
        // Drawn only after some action set a message; text containing the digit 4 gets the error
        // colour, anything else the success colour.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + 331,
                    status.getString().contains("4")
                            ? errorTextColor() : successTextColor());
        }
    }

    private void renderPreview(GuiGraphics graphics) {
        // A 100 by 50 mock lock screen: a dark frame 3 px wider and 4 px taller on each side, the
        // chosen wallpaper, a translucent 8 px top strip, a fixed clock and one notification card.
        int x = phoneX + 70;
        int y = phoneY + 263;
        int width = 100;
        int height = 50;
        graphics.m_280509_(x - 3, y - 4, x + width + 3, y + height + 4, 0xFF090D13);
        LockWallpaperRenderer.render(graphics, x, y, width, height, wallpaper);
        graphics.m_280509_(x, y, x + width, y + 8, 0x77000000);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237113_("12:00"),
                x + width / 2, y + 13, 0xFFFFFFFF);
        graphics.m_280509_(x + 13, y + 29, x + width - 13, y + 44, 0xAA202724);
        // The card text follows the privacy mode: bullets for hidden, only the sample sender for
        // sender, and sender plus message for full or any other value.
        var preview = notificationPrivacy.equals("hidden")
                ? "••••"
                : notificationPrivacy.equals("sender")
                ? "Jogador"
                : "Jogador: Olá!";
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237113_(preview),
                x + width / 2, y + 33, 0xFFFFFFFF);
    }
}
