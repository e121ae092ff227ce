/*
 * Helpers for the set of installed apps, held as plain id strings. Every lookup makes sure
 * SmartphoneApps.bootstrap has run, then reads SmartphoneAppRegistry. normalize and parse turn any
 * input into an ordered set that holds only registered apps and always includes the essential
 * ones.
 */
package com.jalvoto.smartphones.app;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class InstalledApps {
    public static final String CONTACTS = "contacts";
    public static final String PHONE = "phone";
    public static final String MESSAGES = "messages";
    public static final String NOTES = "notes";
    public static final String SETTINGS = "settings";
    public static final String GALLERY = "gallery";
    public static final String CAMERA = "camera";
    public static final String CLOCK = "clock";
    public static final String ALARMS = "alarms";
    public static final String CALENDAR = "calendar";
    public static final String BANK = "bank";
    public static final String MARKETPLACE = "marketplace";

    private InstalledApps() {
    }

    /**
     * A fixed starter list; it isn't filtered against the registry.
     */
    public static List<String> defaults() {
        SmartphoneApps.bootstrap();
        return List.of(CONTACTS, PHONE, MESSAGES, SETTINGS);
    }

    public static List<String> all() {
        SmartphoneApps.bootstrap();
        return SmartphoneAppRegistry.all().stream().map(app -> app.id().m_135815_()).toList();
    }

    public static boolean supported(String appId) {
        SmartphoneApps.bootstrap();
        return SmartphoneAppRegistry.byPath(appId) != null;
    }

    public static boolean removable(String appId) {
        SmartphoneApps.bootstrap();
        SmartphoneApp app = SmartphoneAppRegistry.byPath(appId);
        return app != null && app.removable();
    }

    /**
     * Output follows registry order, not input order, and unknown ids are dropped. Essential apps
     * are added even when absent from values, so an empty input gives just the essential apps.
     */
    public static LinkedHashSet<String> normalize(Collection<String> values) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String app : all()) {
            if (values.contains(app)) {
                result.add(app);
            }
        }
        for (SmartphoneApp app : SmartphoneAppRegistry.all()) {
            if (app.essential()) {
                result.add(app.id().m_135815_());
            }
        }
        return result;
    }

    /**
     * Tokens are stripped of whitespace, so "phone, notes" matches both apps; null input is
     * treated as empty.
     */
    public static LinkedHashSet<String> parse(String csv) {
        Set<String> parsed = new LinkedHashSet<>();
        if (csv != null) {
            for (String token : csv.split(",")) {
                parsed.add(token.strip());
            }
        }
        return normalize(parsed);
    }
}
