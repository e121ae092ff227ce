/*
 * Drives the app store handlers with payloads sent as a joined player and reads the stored
 * PhoneData back from SmartphoneSavedData. It covers which apps may be installed or removed and
 * where new icons land on the home grid. It also covers how the remembered last app follows
 * installs, how an encoded folder string is parsed, filtered and capped, and which permission
 * toggles are kept.
 */
package com.jalvoto.smartphones.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.data.PhoneAppFolder;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.network.payload.RememberLastAppPayload;
import com.jalvoto.smartphones.network.payload.SaveAppFoldersPayload;
import com.jalvoto.smartphones.network.payload.SetAppInstalledPayload;
import com.jalvoto.smartphones.network.payload.SetAppPermissionPayload;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppStoreHandlersTest {
    @TempDir Path dir;

    /**
     * Reads the saved phone record from the server each time, so every assertion sees the state
     * after the last send.
     */
    private static PhoneData phone(ServerWorld world, ServerPlayer player) {
        return SmartphoneSavedData.get(world.server).phone(player.m_20148_());
    }

    /**
     * Sends the install toggle as the client would; no reply is read, so only the stored list
     * shows whether it applied.
     */
    private static void install(ServerWorld world, ServerPlayer player, String app, boolean installed) {
        world.send(player, new SetAppInstalledPayload(app, installed));
    }

    @Test
    void onlyRegisteredRemovableAppsChangeAndInstallsTakeAFreeHomeSlot() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer player = world.join("StoreAna");
            // Removing phone or settings is refused, and clock, bank and marketplace are not
            // accepted, so the four default apps stay unchanged.
            for (String app : List.of("phone", "settings")) install(world, player, app, false);
            for (String app : List.of("clock", "bank", "marketplace")) install(world, player, app, true);
            assertEquals(List.of("contacts", "phone", "messages", "settings"), phone(world, player).installedApps());

            // The profile widget (on by the saved settings) covers slots 8-11.
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("homeWidgetDefaultsV2", true);
            tag.m_128379_("showHomeProfileWidget", true);
            SmartphoneSavedData.get(world.server).mutate(player.m_20148_(), data -> data.setSettings(PhoneSettings.load(tag)));
            // calendar@8 is covered -> 4 (gallery swaps to 8); gallery@8 covered, 4 taken -> 5;
            // alarms keeps its own free slot 7 rather than the first free preferred slot 6.
            for (String app : List.of("CALENDAR", "gallery", "alarms")) install(world, player, app, true);
            // Upper-case CALENDAR is stored as calendar, and the new apps follow the defaults in
            // install order.
            PhoneData data = phone(world, player);
            assertEquals(List.of("contacts", "phone", "messages", "settings", "calendar", "gallery", "alarms"),
                    data.installedApps());
            // homeAppPositions turns the saved home order into an app-to-slot map, used to check
            // the slot choices traced above.
            Map<String, Integer> slots = PhoneSettings.homeAppPositions(data.settings().homeAppOrder());
            assertEquals(List.of(4, 5, 7), List.of(slots.get("calendar"), slots.get("gallery"), slots.get("alarms")));
        }
    }

    @Test
    void lastAppMustBeInstalledAndIsClearedWhenItsAppIsRemoved() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer player = world.join("StoreBea");
            // notes is installed first, since remembering an app only sticks for an installed one.
            install(world, player, "notes", true);
            world.send(player, new RememberLastAppPayload("jalvoto_smartphones:notes"));
            // camera and clock are not installed here, so both are ignored and notes stays the
            // last app.
            world.send(player, new RememberLastAppPayload("jalvoto_smartphones:camera"));
            world.send(player, new RememberLastAppPayload("jalvoto_smartphones:clock"));
            assertEquals("jalvoto_smartphones:notes", phone(world, player).lastApp());
            // Removing a different app leaves the last app alone; only removing notes itself
            // clears it to an empty string.
            install(world, player, "messages", false);
            assertEquals("jalvoto_smartphones:notes", phone(world, player).lastApp());
            install(world, player, "notes", false);
            assertEquals("", phone(world, player).lastApp());
        }
    }

    @Test
    void folderPayloadIsParsedFilteredAndCapped() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer player = world.join("StoreCid");
            install(world, player, "notes", true);
            install(world, player, "camera", true);
            // Entries split on ';', the name is split from the apps on the first '|', and apps on
            // ','. "  Work , stuff " becomes "Work stuff"; clock (not installed) and "bogus|x"
            // drop out. The tab turns into a space and the name is cut to 18 characters. An empty
            // name is dropped. NoApps is dropped once clock is filtered out. notes already sits in
            // Work stuff, so the second Work keeps only settings. "a|b|contacts" has no valid app,
            // and Big keeps one contacts from its repeats.
            world.send(player, new SaveAppFoldersPayload("  Work , stuff |notes, clock ,bogus|x,messages;"
                    + "Tab\tName that is far too long|phone;|contacts;NoApps|clock;Work|notes,settings,gallery;a|b|contacts;"
                    + "Big|" + "contacts,".repeat(12) + "camera"));
            assertEquals(List.of(new PhoneAppFolder("Work stuff", List.of("notes", "messages")),
                    new PhoneAppFolder("Tab Name that is f", List.of("phone")),
                    new PhoneAppFolder("Work", List.of("settings")),
                    // Only the first twelve entries of a folder are read, so camera is never seen.
                    new PhoneAppFolder("Big", List.of("contacts"))), phone(world, player).appFolders());

            // Only the first twelve folders are read: the thirteenth (phone) is never seen.
            StringBuilder encoded = new StringBuilder();
            // Twelve folders all claim contacts, but an app sits in only one folder, so F1 to F11
            // end empty and are dropped; the new list replaces every folder saved before.
            for (int i = 0; i < 12; i++) encoded.append("F").append(i).append("|contacts;");
            world.send(player, new SaveAppFoldersPayload(encoded + "F12|phone"));
            assertEquals(List.of(new PhoneAppFolder("F0", List.of("contacts"))), phone(world, player).appFolders());
        }
    }

    @Test
    void permissionsChangeOnlyForAPermissionTheInstalledAppDeclares() {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer player = world.join("StoreDan");
            // Only this first toggle is kept: messages does not declare world_camera, notes is not
            // installed in this test, and clock is refused as in the install test; a denial is
            // stored as app:permission.
            world.send(player, new SetAppPermissionPayload("messages", "network", false));
            world.send(player, new SetAppPermissionPayload("messages", "world_camera", false));
            world.send(player, new SetAppPermissionPayload("notes", "local_storage", false));
            world.send(player, new SetAppPermissionPayload("clock", "world_time", false));
            assertEquals(List.of("messages:network"), phone(world, player).deniedAppPermissions());
            // Granting the permission again removes its entry instead of storing an allowed state.
            world.send(player, new SetAppPermissionPayload("messages", "network", true));
            assertEquals(List.of(), phone(world, player).deniedAppPermissions());
        }
    }
}
