/*
 * Keeps the manual reader's progress on this client: pages read, favourites, pages seen, up to six
 * recent pages and two accessibility flags. All of it lives in static fields, filled lazily from
 * config/jalvoto_smartphones_manual.properties in the game directory on the first call to any
 * public method. Every change rewrites the whole file. Lists are stored pipe-separated, and the
 * insertion-ordered sets keep entries in the order they were first added.
 */
package com.jalvoto.smartphones.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.minecraft.client.Minecraft;

public final class DeviceManualProgress {
    private static final int RECENT_LIMIT = 6;
    /**
     * LinkedHashSet, so favorites() returns pages in the order they were favourited.
     */
    private static final Set<String> READ = new LinkedHashSet<>();
    private static final Set<String> FAVORITES = new LinkedHashSet<>();
    private static final Set<String> DISCOVERED = new LinkedHashSet<>();
    /**
     * Most recent first, with no duplicates, because markRead removes a page before re-adding it.
     */
    private static final List<String> RECENT = new ArrayList<>();
    /**
     * Nothing here resets it, so the file is read at most once per run.
     */
    private static boolean loaded;
    private static boolean highContrast;
    private static boolean reducedMotion;

    private DeviceManualProgress() {
    }

    public static boolean isRead(String page) {
        load();
        return READ.contains(page);
    }

    public static int readCount() {
        load();
        return READ.size();
    }

    /**
     * Moves the page to the front of RECENT and trims the tail to RECENT_LIMIT. Example: with six
     * entries, reading a seventh page drops the oldest, while rereading a listed page only moves
     * it to the front.
     */
    public static void markRead(String page) {
        load();
        READ.add(page);
        RECENT.remove(page);
        RECENT.add(0, page);
        while (RECENT.size() > RECENT_LIMIT) RECENT.remove(RECENT.size() - 1);
        save();
    }

    public static boolean isFavorite(String page) {
        load();
        return FAVORITES.contains(page);
    }

    /**
     * A page counts as new from its first discover call until markRead records it.
     */
    public static boolean isNew(String page) {
        load();
        return DISCOVERED.contains(page) && !READ.contains(page);
    }

    public static void discover(String page) {
        load();
        // Saves only when the page was not yet discovered, so repeated calls do not rewrite the
        // file.
        if (DISCOVERED.add(page)) save();
    }

    public static void toggleFavorite(String page) {
        load();
        // remove returns false when the page was not a favourite, so the same call both adds and
        // removes.
        if (!FAVORITES.remove(page)) FAVORITES.add(page);
        save();
    }

    public static List<String> favorites() {
        load();
        return List.copyOf(FAVORITES);
    }

    public static List<String> recent() {
        load();
        return List.copyOf(RECENT);
    }

    public static boolean highContrast() {
        load();
        return highContrast;
    }

    public static boolean reducedMotion() {
        load();
        return reducedMotion;
    }

    /**
     * Cycles four states in order: off, high contrast, reduced motion, both, then back to off.
     */
    public static void cycleAccessibility() {
        load();
        if (!highContrast && !reducedMotion) {
            highContrast = true;
        } else if (highContrast && !reducedMotion) {
            highContrast = false;
            reducedMotion = true;
        } else if (!highContrast) {
            highContrast = true;
        } else {
            highContrast = false;
            reducedMotion = false;
        }
        save();
    }

    private static void load() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is not retried and progress starts
        // empty.
        loaded = true;
        Path file = file();
        if (!Files.isRegularFile(file)) return;
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(file)) {
            properties.load(input);
            splitInto(properties.getProperty("read", ""), READ);
            splitInto(properties.getProperty("favorites", ""), FAVORITES);
            splitInto(properties.getProperty("discovered", ""), DISCOVERED);
            splitInto(properties.getProperty("recent", ""), RECENT);
            highContrast = Boolean.parseBoolean(properties.getProperty("high_contrast", "false"));
            reducedMotion = Boolean.parseBoolean(properties.getProperty("reduced_motion", "false"));
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes every field each time. Write errors are swallowed, so memory can be ahead of the
     * file.
     */
    private static void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Properties properties = new Properties();
            properties.setProperty("read", String.join("|", READ));
            properties.setProperty("favorites", String.join("|", FAVORITES));
            properties.setProperty("discovered", String.join("|", DISCOVERED));
            properties.setProperty("recent", String.join("|", RECENT));
            properties.setProperty("high_contrast", Boolean.toString(highContrast));
            properties.setProperty("reduced_motion", Boolean.toString(reducedMotion));
            try (OutputStream output = Files.newOutputStream(file)) {
                properties.store(output, "Jalvoto Smartphones device manual");
            }
        } catch (IOException ignored) {
        }
    }

    private static Path file() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve("jalvoto_smartphones_manual.properties");
    }

    /**
     * Empty values and blank pieces are skipped, so "a||b" adds only a and b; the List overload
     * below works the same way.
     */
    private static void splitInto(String value, Set<String> target) {
        if (value.isBlank()) return;
        for (String entry : value.split("\\|")) if (!entry.isBlank()) target.add(entry);
    }

    private static void splitInto(String value, List<String> target) {
        if (value.isBlank()) return;
        for (String entry : value.split("\\|")) if (!entry.isBlank()) target.add(entry);
    }
}
