/*
 * Picks a home-screen slot for an app that is being placed. It reads the saved app positions and
 * treats as taken both the position of every other installed app and every cell covered by an
 * enabled widget. It keeps the app's current slot if that slot is free; otherwise it walks a fixed
 * preference order over all 40 slots. A result of -1 means no slot is free.
 */
package com.jalvoto.smartphones.app;

import com.jalvoto.smartphones.data.PhoneSettings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class HomeAppLayout {
    /**
     * Computed once when the class loads, in the order described above preferredSlots.
     */
    private static final int[] PREFERRED_SLOTS = preferredSlots();

    private HomeAppLayout() {
    }

    // First page below the top row, then the top row, the extra pages and finally the dock.
    private static int[] preferredSlots() {
        // One entry for every slot: 8 + 4 + 2 × 12 + 4 = 40.
        int[] result = new int[HomePageLayout.MAX_SLOT_EXCLUSIVE];
        int index = 0;

        for (int slot = 4; slot < HomePageLayout.MAIN_SLOTS_PER_PAGE; slot++) {
            result[index++] = HomePageLayout.mainSlot(0, slot);
        }
        for (int slot = 0; slot < 4; slot++) {
            result[index++] = HomePageLayout.mainSlot(0, slot);
        }
        for (int page = 1; page < HomePageLayout.PAGE_COUNT; page++) {
            for (int slot = 0; slot < HomePageLayout.MAIN_SLOTS_PER_PAGE; slot++) {
                result[index++] = HomePageLayout.mainSlot(page, slot);
            }
        }
        for (int slot = HomePageLayout.DOCK_START; slot < HomePageLayout.DOCK_END; slot++) {
            result[index++] = slot;
        }
        return result;
    }

    /**
     * Only installed apps block slots, so saved positions of removed apps are ignored, and the
     * target is skipped so its own saved slot doesn't count as taken. effectiveApps includes the
     * target, so widgets gated on that app are counted as enabled; placing "messages", for
     * example, reserves the messages widget's cells.
     */
    public static int availableSlot(PhoneSettings settings, Collection<String> installedApps, String target) {
        Map<String, Integer> positions = PhoneSettings.homeAppPositions(settings.homeAppOrder());
        Set<String> effectiveApps = new HashSet<>(installedApps);
        effectiveApps.add(target);
        Set<Integer> occupied = new HashSet<>();
        for (String app : installedApps) {
            if (app.equals(target)) {
                continue;
            }
            Integer position = positions.get(app);
            if (position != null) {
                occupied.add(position);
            }
        }

        Integer current = positions.get(target);
        // Keeps an app where it is when its saved slot is still free, instead of moving it.
        if (current != null && isFree(settings, effectiveApps, current, occupied)) {
            return current;
        }
        // The dock slots 12 to 15 come last, so an app lands in the dock only when every main slot
        // is blocked.
        for (int slot : PREFERRED_SLOTS) {
            if (isFree(settings, effectiveApps, slot, occupied)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * True when any installed app's saved position is one of the given slots; apps that aren't
     * installed are ignored, and an empty slots array gives false.
     */
    public static boolean hasInstalledAppInSlots(
            String homeAppOrder,
            Collection<String> installedApps,
            int... slots
    ) {
        Map<String, Integer> positions = PhoneSettings.homeAppPositions(homeAppOrder);
        Set<Integer> targets = new HashSet<>();
        for (int slot : slots) {
            targets.add(slot);
        }
        for (String app : installedApps) {
            Integer position = positions.get(app);
            if (position != null && targets.contains(position)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFree(
            PhoneSettings settings,
            Collection<String> installedApps,
            int slot,
            Set<Integer> occupied
    ) {
        // The widget cells are recomputed from the settings' widget layout on every call.
        return !occupied.contains(slot)
                && !HomeWidgetLayout.occupiedWidgetSlots(settings, installedApps, settings.homeWidgetLayout()).contains(slot);
    }
}
