/*
 * Record for one app-drawer folder. The compact constructor cleans the name and the app list on
 * every construction, so load and in-code callers get the same rules. save and load store the apps
 * as one comma-joined string.
 */
package com.jalvoto.smartphones.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/**
 * A named folder of app ids in the app drawer. Which apps are accepted (installed, supported,
 * at most 12, one folder per app) is decided by PhoneData.setAppFolders.
 */
public record PhoneAppFolder(String name, List<String> apps) {
    private static final int MAX_NAME_LENGTH = 18;

    /**
     * Runs for load as well, so a saved name longer than 18 characters is shortened when it is
     * read back.
     */
    public PhoneAppFolder {
        name = normalizeName(name);
        // Detached, immutable copy without nulls.
        apps = apps == null ? List.of() : apps.stream().filter(Objects::nonNull).toList();
    }

    /**
     * Control characters become spaces, whitespace runs collapse, and the result is stripped and
     * cut to 18 characters (the create screen's field limit). Null gives "".
     */
    public static String normalizeName(String value) {
        if (value == null) return "";
        // Example: "  My\tGames  " becomes "My Games".
        String clean = value.replaceAll("\\p{Cntrl}", " ").replaceAll("\\s+", " ").strip();
        // The cut is stripped again, so a cut that lands just after a space gives 17 characters,
        // not a trailing space.
        return clean.length() <= MAX_NAME_LENGTH ? clean : clean.substring(0, MAX_NAME_LENGTH).strip();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", name);
        // Comma-joined like PhoneData's installedApps; app ids never contain commas.
        tag.m_128359_("apps", String.join(",", apps));
        return tag;
    }

    public static PhoneAppFolder load(CompoundTag tag) {
        List<String> apps = new ArrayList<>();
        for (String app : tag.m_128461_("apps").split(",")) {
            // An empty "apps" string splits into one blank piece, which is skipped here, so the
            // result is an empty list.
            if (!app.isBlank()) apps.add(app.strip());
        }
        return new PhoneAppFolder(tag.m_128461_("name"), apps);
    }
}
