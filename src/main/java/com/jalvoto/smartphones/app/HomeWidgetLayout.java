/*
 * Stores and places the four home-screen widgets. A layout is a comma-separated list of
 * widget@slot entries in a fixed widget order; normalize repairs it, and the other methods read it
 * through positions. Each widget spans 1, 2 or 4 cells of a four-wide row and is anchored at the
 * start of a row or at a half-row. Placement checks build a set of taken cells from installed app
 * positions and other enabled widgets, then test candidate anchors against it.
 */
package com.jalvoto.smartphones.app;

import com.jalvoto.smartphones.data.PhoneSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class HomeWidgetLayout {
    /**
     * The weather widget is stored under the id "info", which enabled ties to showHomeInfoWidget.
     */
    public static final String WEATHER = "info";
    public static final String MESSAGES = "messages";
    public static final String NOTES = "notes";
    public static final String PROFILE = "profile";
    public static final List<String> WIDGETS = List.of(WEATHER, MESSAGES, NOTES, PROFILE);
    /**
     * With weather and messages at width 2, these defaults cover cells 0–1, 4–5, 6–7 and 8–11 of
     * page 0.
     */
    public static final String DEFAULT_LAYOUT = WEATHER + "@0," + MESSAGES + "@4," + NOTES + "@6," + PROFILE + "@8";

    private HomeWidgetLayout() {
    }

    /**
     * Keeps the first valid entry for each widget and drops unknown ids, repeats, non-numeric
     * slots and non-main slots (dock included); any widget still missing gets its default.
     * Example: "notes@13,notes@20,bogus@1" gives "info@0,messages@4,notes@20,profile@8".
     */
    public static String normalize(String value) {
        Map<String, Integer> positions = new LinkedHashMap<>();
        if (value != null) {
            for (String entry : value.split(",")) {
                String[] parts = entry.strip().split("@", 2);
                if (parts.length == 2 && WIDGETS.contains(parts[0]) && !positions.containsKey(parts[0])) {
                    try {
                        int slot = Integer.parseInt(parts[1]);
                        if (HomePageLayout.isMainSlot(slot)) {
                            positions.put(parts[0], slot);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        // rawPositions is used here because positions would call normalize again.
        Map<String, Integer> defaults = rawPositions(DEFAULT_LAYOUT);
        for (String widget : WIDGETS) {
            positions.putIfAbsent(widget, defaults.get(widget));
        }
        return serialize(positions);
    }

    /**
     * Always yields all four widgets, because the value goes through normalize first.
     */
    public static Map<String, Integer> positions(String value) {
        return rawPositions(normalize(value));
    }

    /**
     * Parses with no stripping or slot checks, and a later duplicate overwrites an earlier one, so
     * the input should already be normalised.
     */
    private static Map<String, Integer> rawPositions(String value) {
        Map<String, Integer> result = new LinkedHashMap<>();
        if (value == null) {
            return result;
        }
        for (String entry : value.split(",")) {
            String[] parts = entry.split("@", 2);
            if (parts.length == 2 && WIDGETS.contains(parts[0])) {
                try {
                    result.put(parts[0], Integer.parseInt(parts[1]));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Output order follows WIDGETS, not the map's order; a widget missing from the map is written
     * at slot 0.
     */
    public static String serialize(Map<String, Integer> positions) {
        return WIDGETS.stream()
                .map(widget -> widget + "@" + positions.getOrDefault(widget, 0))
                .collect(Collectors.joining(","));
    }

    /**
     * The anchor is snapped for the widget's current width before it is saved; no collision check
     * is done here.
     */
    public static String move(String layout, String widget, int anchor, PhoneSettings settings) {
        Map<String, Integer> positions = positions(layout);
        positions.put(widget, normalizeAnchor(anchor, widthCells(widget, settings)));
        return serialize(positions);
    }

    public static int anchor(String layout, String widget, PhoneSettings settings) {
        int raw = positions(layout).getOrDefault(widget, 0);
        return normalizeAnchor(raw, widthCells(widget, settings));
    }

    /**
     * Width depends on the expand settings, so the same stored anchor can cover 2 or 4 cells.
     */
    public static int widthCells(String widget, PhoneSettings settings) {
        return switch (widget) {
            case WEATHER -> settings.expandHomeWeatherWidget() ? 4 : 2;
            case MESSAGES -> settings.expandHomeMessagesWidget() ? 4 : 2;
            case NOTES -> 2;
            case PROFILE -> 4;
            default -> 1;
        };
    }

    // Full-width widgets snap to the start of their row, narrow ones to the left or right half.
    public static int normalizeAnchor(int anchor, int width) {
        // An invalid anchor, such as a dock slot, falls back to page 0, local 0, and the row is
        // clamped to 0–2. Example: anchor 19 at width 2 is page 1, local 3, row 0, right half,
        // giving mainSlot(1, 2) = 18; at width 4 it gives 16.
        int page = HomePageLayout.pageOf(anchor);
        if (page < 0) {
            page = 0;
        }
        int local = HomePageLayout.localMainSlot(anchor);
        if (local < 0) {
            local = 0;
        }
        int row = Math.max(0, Math.min(HomePageLayout.MAIN_SLOTS_PER_PAGE / 4 - 1, local / 4));
        int normalized = width >= 4 ? row * 4 : row * 4 + (local % 4 >= 2 ? 2 : 0);
        return HomePageLayout.mainSlot(page, normalized);
    }

    /**
     * The cells are consecutive slots from the snapped anchor, and an anchor sits at a row start
     * or half-row, so a width of 2 or 4 stays within one row.
     */
    public static Set<Integer> cells(int anchor, int width) {
        Set<Integer> result = new LinkedHashSet<>();
        int normalized = normalizeAnchor(anchor, width);
        for (int index = 0; index < width; index++) {
            result.add(normalized + index);
        }
        return result;
    }

    /**
     * The messages, notes and profile widgets also need their backing app installed; an unknown id
     * is never enabled.
     */
    public static boolean enabled(String widget, PhoneSettings settings, Collection<String> installedApps) {
        return switch (widget) {
            case WEATHER -> settings.showHomeInfoWidget();
            case MESSAGES -> settings.showHomeMessagesWidget() && installedApps.contains(InstalledApps.MESSAGES);
            case NOTES -> settings.showHomeNotesWidget() && installedApps.contains(InstalledApps.NOTES);
            case PROFILE -> settings.showHomeProfileWidget() && installedApps.contains(InstalledApps.CONTACTS);
            default -> false;
        };
    }

    public static Set<String> acceptedWidgets(
            PhoneSettings settings,
            Collection<String> installedApps,
            String appOrder,
            String layout
    ) {
        // Widgets claim cells in WIDGETS order and installed apps block first, so an enabled
        // widget is dropped when any of its cells overlaps an app or a widget accepted before it.
        Set<Integer> occupied = installedAppSlots(appOrder, installedApps);
        Set<String> accepted = new LinkedHashSet<>();
        for (String widget : WIDGETS) {
            if (!enabled(widget, settings, installedApps)) {
                continue;
            }
            Set<Integer> cells = cells(anchor(layout, widget, settings), widthCells(widget, settings));
            if (cells.stream().anyMatch(occupied::contains)) {
                continue;
            }
            accepted.add(widget);
            occupied.addAll(cells);
        }
        return accepted;
    }

    public static int availableAnchor(
            String widget,
            PhoneSettings settings,
            Collection<String> installedApps,
            String appOrder,
            String layout
    ) {
        int width = widthCells(widget, settings);
        // The current anchor is tried first, then every row start (width 4) or half-row (narrower
        // widths) on each page in order, skipping duplicates.
        int original = anchor(layout, widget, settings);
        List<Integer> candidates = new ArrayList<>();
        candidates.add(original);
        for (int page = 0; page < HomePageLayout.PAGE_COUNT; page++) {
            int step = width >= 4 ? 4 : 2;
            for (int local = 0; local < HomePageLayout.MAIN_SLOTS_PER_PAGE; local += step) {
                int candidate = HomePageLayout.mainSlot(page, local);
                if (!candidates.contains(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        // Unlike in acceptedWidgets, every other enabled widget blocks its cells here even if it
        // would itself be rejected; the widget's own cells never block it.
        Set<Integer> occupied = installedAppSlots(appOrder, installedApps);
        for (String other : WIDGETS) {
            if (!other.equals(widget) && enabled(other, settings, installedApps)) {
                occupied.addAll(cells(anchor(layout, other, settings), widthCells(other, settings)));
            }
        }
        for (int candidate : candidates) {
            Set<Integer> targetCells = cells(candidate, width);
            if (targetCells.stream().noneMatch(occupied::contains)) {
                return normalizeAnchor(candidate, width);
            }
        }
        // -1 means no candidate on any page was free.
        return -1;
    }

    public static boolean canPlace(
            String widget,
            int requestedAnchor,
            PhoneSettings settings,
            Collection<String> installedApps,
            String appOrder,
            String layout
    ) {
        // Uses the same blocking rules as availableAnchor, but checks only the one requested
        // anchor, which is snapped first.
        int anchor = normalizeAnchor(requestedAnchor, widthCells(widget, settings));
        Set<Integer> occupied = installedAppSlots(appOrder, installedApps);
        for (String other : WIDGETS) {
            if (!other.equals(widget) && enabled(other, settings, installedApps)) {
                occupied.addAll(cells(anchor(layout, other, settings), widthCells(other, settings)));
            }
        }
        return cells(anchor, widthCells(widget, settings)).stream().noneMatch(occupied::contains);
    }

    /**
     * The union of cells of every enabled widget, overlaps included, with no check against app
     * positions; HomeAppLayout uses it to keep apps off widgets.
     */
    public static Set<Integer> occupiedWidgetSlots(
            PhoneSettings settings,
            Collection<String> installedApps,
            String layout
    ) {
        Set<Integer> result = new HashSet<>();
        for (String widget : WIDGETS) {
            if (enabled(widget, settings, installedApps)) {
                result.addAll(cells(anchor(layout, widget, settings), widthCells(widget, settings)));
            }
        }
        return result;
    }

    /**
     * Only main-slot positions are kept, since widget cells never fall in the dock.
     */
    private static Set<Integer> installedAppSlots(String order, Collection<String> installedApps) {
        Map<String, Integer> positions = PhoneSettings.homeAppPositions(order);
        Set<Integer> occupied = new HashSet<>();
        for (String app : installedApps) {
            Integer position = positions.get(app);
            if (position != null && HomePageLayout.isMainSlot(position)) {
                occupied.add(position);
            }
        }
        return occupied;
    }
}
