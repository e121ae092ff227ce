/*
 * Checks how the server sanitises a PhoneSettings record sent in SaveSettingsPayload. The save
 * helper sends the record and returns what SmartphoneSavedData then holds. ALLOWED is a baseline
 * the server keeps unchanged. The first test swaps every field for a refused value and reads back
 * the replacements, the second varies only the lock screen through withLockScreen, and the third
 * checks how the home app order and widget flags are normalised.
 */
package com.jalvoto.smartphones.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.app.HomeWidgetLayout;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveSettingsTest {
    @TempDir Path dir;

    /**
     * The default order is normalised once here, so normalising it again on save changes nothing
     * and ALLOWED can compare equal.
     */
    private static final String ORDER = PhoneSettings.normalizeHomeAppOrder(PhoneSettings.defaults().homeAppOrder());

    /** Every whitelisted value is allowed; the widget flags are what the server would accept. */
    private static final PhoneSettings ALLOWED = new PhoneSettings("dark", -7_717_070, "solid_sky", true, 40, false,
            false, false, true, false, true, "compact", "xylo", true, "0042", "sunset", "large", "off", true, true,
            "close", true, false, false, 30, ORDER, true, false, false, false, false, true,
            HomeWidgetLayout.DEFAULT_LAYOUT, "hidden", "starlight", "ender");

    /**
     * Returns the stored settings, not the record that was sent, so equality shows nothing was
     * altered.
     */
    private static PhoneSettings save(ServerWorld world, ServerPlayer player, PhoneSettings settings) {
        world.send(player, new SaveSettingsPayload(settings));
        return SmartphoneSavedData.get(world.server).phone(player.m_20148_()).settings();
    }

    @Test
    void allowedValuesAreKeptAndOthersFallBackToDefaults() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer player = world.join("SettingsAna");
            assertEquals(ALLOWED, save(world, player, ALLOWED));

            PhoneSettings refused = new PhoneSettings("neon", 0x12345678, "junk", true, 150, true, true, true, false,
                    true, false, "grid", "boom", false, "", "space", "huge", "wild", false, false, "quit", false, true,
                    true, -5, ORDER, true, false, false, false, false, true, HomeWidgetLayout.DEFAULT_LAYOUT, "loud",
                    "bell", "neon");
            PhoneSettings saved = save(world, player, refused);
            // Trace: theme "neon" becomes "light", colour 0x12345678 becomes -14_469_843,
            // wallpaper "junk" becomes "solid_mint", volume 150 becomes 100 and button volume -5
            // becomes 0. Every unknown name falls back the same way.
            assertEquals(List.of("light", -14_469_843, "solid_mint", 100, "comfortable", "cute_sms", "forest", "normal",
                            "full", "back", 0, "full", "pixel_pulse", "classic"),
                    List.of(saved.themeMode(), saved.accentColor(), saved.wallpaper(), saved.soundVolume(),
                            saved.homeLayout(), saved.messageRingtone(), saved.lockWallpaper(),
                            saved.interfaceTextSize(), saved.animationMode(), saved.escapeAction(),
                            saved.buttonSoundVolume(), saved.lockNotificationPrivacy(), saved.callRingtone(),
                            saved.visualTheme()));
        }
    }

    @Test
    void theLockIsOnOnlyWithAFourDigitPin() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer player = world.join("SettingsPin");
            // Each case gives the enabled flag and pin sent, then the lock state and pin expected
            // back.
            record Case(boolean enabled, String pin, boolean lock, String savedPin) {}
            // "0042" is kept with its leading zeros. A non-digit, three digits or an empty pin
            // turn the lock off and clear the pin. With the lock off, a valid "1234" is still
            // kept.
            for (Case c : List.of(new Case(true, "0042", true, "0042"), new Case(true, "12a4", false, ""),
                    new Case(true, "123", false, ""), new Case(true, "", false, ""),
                    new Case(false, "1234", false, "1234"))) {
                // Every case starts from ALLOWED, so only the lock fields differ between saves.
                PhoneSettings saved = save(world, player, ALLOWED.withLockScreen(c.enabled(), c.pin()));
                assertEquals(c.lock(), saved.lockScreenEnabled(), c.toString());
                assertEquals(c.savedPin(), saved.lockPin(), c.toString());
            }
        }
    }

    @Test
    void homeOrderIsNormalisedAndWidgetsKeptOnlyForInstalledAppsAndFreeCells() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer player = world.join("SettingsHome");
            PhoneSettings all = new PhoneSettings("light", -14_469_843, "solid_mint", true, 100, true, true, true,
                    false, true, false, "comfortable", "cute_sms", false, "", "forest", "normal", "full", false, false,
                    "back", false, true, true, 60, "settings@5,contacts,bogus@1", true, true, true, true, false, true,
                    "info@0,messages@4,notes@6,profile@8,notes@13", "full", "pixel_pulse", "classic");
            PhoneSettings saved = save(world, player, all);
            // Trace: "bogus" is dropped, settings keeps slot 5, contacts comes back at 12, and the
            // apps not named are filled in.
            assertEquals("contacts@12,phone@13,messages@14,notes@15,settings@5,gallery@4,camera@6,alarms@7,calendar@8",
                    saved.homeAppOrder());
            // The widget layout sent, which names notes twice, is not kept and is replaced by the
            // default layout.
            assertEquals(HomeWidgetLayout.DEFAULT_LAYOUT, saved.homeWidgetLayout());
            // messages (4-5) collides with settings at 5; notes is not installed.
            assertEquals(List.of(true, false, false, true), List.of(saved.showHomeInfoWidget(),
                    saved.showHomeMessagesWidget(), saved.showHomeNotesWidget(), saved.showHomeProfileWidget()));
        }
    }
}
