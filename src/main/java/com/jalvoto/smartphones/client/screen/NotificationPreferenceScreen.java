/*
 * Edits one notification preference, for either an app or a contact, with two on/off buttons for
 * showing notifications and for sound. The starting values are read from ClientPhoneState when the
 * screen is built, and every click changes the local flags, sends a
 * SaveNotificationPreferencePayload at once and rebuilds the widgets so the button labels match.
 * The two toggles keep the rule that sound can only be on while notifications are shown.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.NotificationPreference;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.SaveNotificationPreferencePayload;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class NotificationPreferenceScreen extends PhoneScreen {
    /**
     * "app" reads the preference by app key; any other value reads it by contact and expects key
     * to be a UUID string.
     */
    private final String scope;
    /**
     * For apps this holds the path of the app id; for contacts, the contact UUID in string form,
     * which the constructor parses back.
     */
    private final String key;
    private final Component sourceName;
    private final Screen previous;
    /**
     * Local copies of the preference; the server is only told about them through save().
     */
    private boolean enabled;
    private boolean sound;
    private Button enabledButton;
    private Button soundButton;

    private NotificationPreferenceScreen(String scope, String key, Component sourceName, Screen previous) {
        super(Component.m_237115_("screen.jalvoto_smartphones.notification_sources.preference"));
        this.scope = scope;
        this.key = key;
        this.sourceName = sourceName;
        this.previous = previous;
        // The preference is read once here, so later state changes do not reach an open screen
        // until it is created again.
        NotificationPreference preference = scope.equals("app")
                ? ClientPhoneState.get().notificationForApp(key)
                : ClientPhoneState.get().notificationForContact(UUID.fromString(key));
        this.enabled = preference.enabled();
        this.sound = preference.sound();
    }

    static NotificationPreferenceScreen forApp(SmartphoneApp app) {
        // The back target is always a new NotificationSourcesScreen, not the screen that opened
        // this one.
        return new NotificationPreferenceScreen("app", app.id().m_135815_(), app.title(),
                new NotificationSourcesScreen());
    }

    static NotificationPreferenceScreen forContact(PhoneSnapshot.Contact contact, Screen previous) {
        return new NotificationPreferenceScreen("contact", contact.id().toString(),
                Component.m_237113_(contact.name()), previous);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(previous))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        enabledButton = m_142416_(PhoneButton.builder(toggle(enabled), button -> {
            enabled = !enabled;
            // Turning notifications off also turns sound off, so sound never stays on without
            // notifications.
            if (!enabled) {
                sound = false;
            }
            save();
            // Labels are fixed when the buttons are built, so the rebuild is what flips "On" and
            // "Off" on screen.
            m_232761_();
        }).bounds(phoneX + 142, phoneY + 100, 72, 21).build());
        soundButton = m_142416_(PhoneButton.builder(toggle(sound), button -> {
            sound = !sound;
            // Turning sound on also turns notifications on, keeping the same rule from the other
            // side.
            if (sound) {
                enabled = true;
            }
            save();
            m_232761_();
        }).bounds(phoneX + 142, phoneY + 150, 72, 21).build());
        // The sound button is active only while notifications are enabled.
        soundButton.f_93623_ = enabled;
    }

    private void save() {
        // Sends the full pair of flags on every change, so the server receives both values each
        // time.
        PacketDistributor.sendToServer(new SaveNotificationPreferencePayload(scope, key, enabled, sound));
    }

    private Component toggle(boolean value) {
        return Component.m_237115_(value
                ? "screen.jalvoto_smartphones.on"
                : "screen.jalvoto_smartphones.off");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_, sourceName, phoneX + phoneWidth / 2,
                phoneY + 65, phoneWidth - 36, contentTextColor());
        // Labels start at phoneX + 24 and are clipped to 108 pixels, ending at 132, clear of the
        // buttons at 142; they sit 6 pixels below each button's top so the text lines up with it.
        PhoneTextRenderer.drawClippedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.notification_sources.show"),
                phoneX + 24, phoneY + 106, 108, contentTextColor());
        PhoneTextRenderer.drawClippedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.notification_sources.sound"),
                phoneX + 24, phoneY + 156, 108, contentTextColor());
        PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.notification_sources.personal_hint"),
                phoneX + phoneWidth / 2, phoneY + 210, phoneWidth - 40, 2, secondaryTextColor());
    }
}
