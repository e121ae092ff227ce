/*
 * Defines the slot numbering shared by the home screen. Page 0 uses slots 0 to 11 and the dock
 * uses 12 to 15; extra pages 1 and 2 follow at 16 to 27 and 28 to 39, which makes
 * MAX_SLOT_EXCLUSIVE 40. The helpers convert between global slots and positions local to a page.
 */
package com.jalvoto.smartphones.app;

public final class HomePageLayout {
    public static final int PAGE_COUNT = 3;
    public static final int MAIN_SLOTS_PER_PAGE = 12;
    public static final int DOCK_START = 12;
    public static final int DOCK_END = 16;
    public static final int FIRST_EXTRA_PAGE_SLOT = DOCK_END;
    public static final int MAX_SLOT_EXCLUSIVE = FIRST_EXTRA_PAGE_SLOT + (PAGE_COUNT - 1) * MAIN_SLOTS_PER_PAGE;

    private HomePageLayout() {
    }

    public static boolean isDockSlot(int slot) {
        return slot >= DOCK_START && slot < DOCK_END;
    }

    public static boolean isMainSlot(int slot) {
        return pageOf(slot) >= 0;
    }

    public static boolean isValidSlot(int slot) {
        return isDockSlot(slot) || isMainSlot(slot);
    }

    /**
     * Example: slot 30 gives 1 + (30 - 16) / 12 = 2. Dock slots and anything outside 0 to 39 give
     * -1.
     */
    public static int pageOf(int slot) {
        if (slot >= 0 && slot < MAIN_SLOTS_PER_PAGE) {
            return 0;
        }
        if (slot >= FIRST_EXTRA_PAGE_SLOT && slot < MAX_SLOT_EXCLUSIVE) {
            return 1 + (slot - FIRST_EXTRA_PAGE_SLOT) / MAIN_SLOTS_PER_PAGE;
        }
        return -1;
    }

    public static int localMainSlot(int slot) {
        int page = pageOf(slot);
        if (page < 0) {
            return -1;
        }
        // Slot 30 maps to (30 - 16) % 12 = 2 on page 2.
        return page == 0 ? slot : (slot - FIRST_EXTRA_PAGE_SLOT) % MAIN_SLOTS_PER_PAGE;
    }

    public static int mainSlot(int page, int localSlot) {
        // Out-of-range pages and local indices are clamped instead of rejected, so mainSlot(5, 20)
        // returns 16 + 12 + 11 = 39.
        int safePage = Math.max(0, Math.min(PAGE_COUNT - 1, page));
        int safeLocal = Math.max(0, Math.min(MAIN_SLOTS_PER_PAGE - 1, localSlot));
        return safePage == 0 ? safeLocal : FIRST_EXTRA_PAGE_SLOT + (safePage - 1) * MAIN_SLOTS_PER_PAGE + safeLocal;
    }

    /**
     * Returns the 36 main slots in page order, leaving out the dock.
     */
    public static int[] allMainSlots() {
        int[] result = new int[PAGE_COUNT * MAIN_SLOTS_PER_PAGE];
        int index = 0;
        for (int page = 0; page < PAGE_COUNT; page++) {
            for (int local = 0; local < MAIN_SLOTS_PER_PAGE; local++) {
                result[index++] = mainSlot(page, local);
            }
        }
        return result;
    }
}
