/*
 * Declares the built-in phone apps as constants, each built by the eight-argument app factory from
 * a single path plus a color, category, essential flag and lists of screen, permission and widget
 * ids. The factory registers an app only when it is enabled, so CLOCK, BANK and MARKETPLACE are
 * built but left out of the registry. Registration happens while the class initializes, in field
 * declaration order, so bootstrap() exists only to force that initialization at a chosen moment.
 */
package com.jalvoto.smartphones.app;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Built-in applications. */
public final class SmartphoneApps {
    public static final int ICON_TEXTURE_SIZE = 32;

    /**
     * Arguments after the path are color, category, essential flag, screen ids, permission ids and
     * widget ids; the last list may be empty, as for PHONE.
     */
    public static final SmartphoneApp CONTACTS = app("contacts", 0xFF65B96E, SmartphoneAppCategory.SYSTEM, false,
            List.of("contacts", "contact_profile", "add_contact"), List.of("players", "profile"), List.of("profile"));
    /**
     * PHONE and SETTINGS are the only apps here passed true for the essential flag.
     */
    public static final SmartphoneApp PHONE = app("phone", 0xFF59C67A, SmartphoneAppCategory.SYSTEM, true,
            List.of("call_history", "incoming_call", "active_call"), List.of("network", "microphone", "notifications"), List.of());
    public static final SmartphoneApp MESSAGES = app("messages", 0xFF5D91E8, SmartphoneAppCategory.SYSTEM, false,
            List.of("conversations", "conversation", "groups", "message_settings"), List.of("network", "notifications", "contacts"), List.of("messages"));
    public static final SmartphoneApp NOTES = app("notes", 0xFFFFC857, SmartphoneAppCategory.OPTIONAL, false,
            List.of("notes", "note_editor"), List.of("local_storage"), List.of("notes"));
    public static final SmartphoneApp SETTINGS = app("settings", 0xFF9B7EDE, SmartphoneAppCategory.SYSTEM, true,
            List.of("settings_hub", "interface", "preferences", "home", "wallpapers", "sound"), List.of("device_settings"), List.of());
    public static final SmartphoneApp GALLERY = app("gallery", 0xFF4A86E8, SmartphoneAppCategory.OPTIONAL, false,
            List.of("photo_grid", "photo_viewer", "favorites", "albums"), List.of("photo_storage"), List.of());
    public static final SmartphoneApp CAMERA = app("camera", 0xFF68B8C2, SmartphoneAppCategory.OPTIONAL, false,
            List.of("camera_launcher", "viewfinder"), List.of("world_camera", "photo_storage"), List.of());
    /**
     * The trailing false selects the eight-argument overload, so this app is built but never
     * passed to SmartphoneAppRegistry; BANK and MARKETPLACE do the same.
     */
    public static final SmartphoneApp CLOCK = app("clock", 0xFF5BA8D8, SmartphoneAppCategory.OPTIONAL, false,
            List.of("clock", "world_time"), List.of("world_time"), List.of(), false);
    public static final SmartphoneApp ALARMS = app("alarms", 0xFFE57A67, SmartphoneAppCategory.OPTIONAL, false,
            List.of("alarms", "alarm_editor"), List.of("local_storage", "notifications"), List.of());
    public static final SmartphoneApp CALENDAR = app("calendar", 0xFF71B783, SmartphoneAppCategory.OPTIONAL, false,
            List.of("calendar", "event_editor"), List.of("local_storage", "world_time"), List.of());
    public static final SmartphoneApp BANK = app("bank", 0xFF4DAA72, SmartphoneAppCategory.OPTIONAL, false,
            List.of("bank", "bank_setup", "bank_unlock", "bank_transfer", "bank_history", "bank_settings"), List.of("network", "local_storage", "notifications"), List.of(), false);
    public static final SmartphoneApp MARKETPLACE = app("marketplace", 0xFFE08A4B, SmartphoneAppCategory.OPTIONAL, false,
            List.of("marketplace", "marketplace_create", "marketplace_listing", "marketplace_chat", "marketplace_receipt"),
            List.of("network", "local_storage", "notifications"), List.of(), false);

    /**
     * Holds only static constants, so it is never instantiated.
     */
    private SmartphoneApps() {}

    /**
     * Calling any static method runs the class initializer, so an empty call is enough to register
     * every enabled app above exactly once.
     */
    public static void bootstrap() {}

    /**
     * Shorthand that defaults enabled to true, which makes a constant registered unless it asks
     * otherwise.
     */
    private static SmartphoneApp app(String path, int color, SmartphoneAppCategory category, boolean essential,
                                     List<String> screens, List<String> permissions, List<String> widgets) {
        return app(path, color, category, essential, screens, permissions, widgets, true);
    }

    private static SmartphoneApp app(String path, int color, SmartphoneAppCategory category, boolean essential,
                                     List<String> screens, List<String> permissions, List<String> widgets, boolean enabled) {
        // One path feeds the id, both translation keys and the icon file. For example, "notes"
        // gives app.jalvoto_smartphones.notes and textures/gui/apps/notes.png. The path must
        // therefore be a valid resource path.
        ResourceLocation id = new ResourceLocation("jalvoto_smartphones", path);
        // The built object is passed whole to the registry, so later lookups see these same
        // translation components and icon location.
        SmartphoneApp app = new SmartphoneApp(id, Component.m_237115_("app.jalvoto_smartphones." + path),
                Component.m_237115_("screen.jalvoto_smartphones.store.app." + path + ".description"), color,
                new ResourceLocation("jalvoto_smartphones", "textures/gui/apps/" + path + ".png"),
                category, essential, screens, permissions, widgets);
        // Disabled apps are still built but never registered.
        return enabled ? SmartphoneAppRegistry.register(app) : app;
    }
}
