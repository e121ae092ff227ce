/*
 * Unit checks for the home-screen layout rules, with no server. They cover how slot numbers map to
 * pages and the dock, how app orders and widget layouts are parsed and repaired, which widgets fit
 * around placed apps, and where a newly installed app goes. The widgets helper builds settings
 * from a tag so that each case chooses which widgets are on and, optionally, the app order.
 */
package com.jalvoto.smartphones.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.jalvoto.smartphones.data.PhoneSettings;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class HomeLayoutTest {
    /**
     * The installed apps when notes is not installed.
     */
    private static final List<String> DEFAULT_APPS = List.of("contacts", "phone", "messages", "settings");

    /** Saved settings with the info widget (expanded, 0-3) on and the other widgets as given. */
    private static PhoneSettings widgets(String order, boolean messages, boolean notes, boolean profile) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("homeWidgetDefaultsV2", true);
        tag.m_128379_("showHomeMessagesWidget", messages);
        tag.m_128379_("showHomeNotesWidget", notes);
        tag.m_128379_("showHomeProfileWidget", profile);
        // A null order leaves the key unset, so the default app positions load.
        if (order != null) tag.m_128359_("homeAppOrder", order);
        return PhoneSettings.load(tag);
    }

    @Test
    void slotsMapPagesAndDockAndClampOutOfRangeInput() {
        // From these cases, slots 0-11 are page 0, 12-15 are the dock (page -1), 16-27 are page 1
        // and 28-39 are page 2. 40 and above are out of range.
        assertEquals(0, HomePageLayout.pageOf(11));
        assertEquals(-1, HomePageLayout.pageOf(12));
        assertEquals(1, HomePageLayout.pageOf(16));
        assertEquals(2, HomePageLayout.pageOf(39));
        assertEquals(-1, HomePageLayout.pageOf(40));
        // 30 is the third slot of page 2, which starts at 28, so it gives 2. A dock slot has no
        // local index.
        assertEquals(2, HomePageLayout.localMainSlot(30));
        assertEquals(-1, HomePageLayout.localMainSlot(13));
        assertEquals(16, HomePageLayout.mainSlot(1, 0));
        // Page 5 is clamped to page 2 and index 20 to 11, which gives 28 + 11 = 39.
        assertEquals(39, HomePageLayout.mainSlot(5, 20));
        assertTrue(HomePageLayout.isValidSlot(13));
        assertFalse(HomePageLayout.isValidSlot(-1));
        assertFalse(HomePageLayout.isMainSlot(15));
        // Widget anchors snap to a row start (full width) or a half row, dock anchors to slot 0.
        assertEquals(18, HomeWidgetLayout.normalizeAnchor(19, 2));
        // 19 lies in the row 16-19, so a half-width widget snaps to 18 and a full-width one to 16.
        assertEquals(16, HomeWidgetLayout.normalizeAnchor(19, 4));
        assertEquals(0, HomeWidgetLayout.normalizeAnchor(13, 2));
    }

    @Test
    void homeAppOrderGivesEveryHomeAppOneDistinctValidSlot() {
        // With null every known app gets its default. In the next case phone keeps 3, so
        // messages@3 falls back to 14, notes@99 to 15 and camera@x to 5.
        assertEquals("contacts@12,phone@13,messages@14,notes@15,settings@0,gallery@4,camera@5,alarms@6,calendar@7",
                PhoneSettings.normalizeHomeAppOrder(null));
        // First entry per app wins; a taken, invalid or unparsable slot falls back to a default;
        // an entry without "@" is a legacy dock entry; unknown apps are dropped.
        assertEquals("contacts@13,phone@3,messages@14,notes@15,settings@12,gallery@4,camera@5,alarms@6,calendar@7",
                PhoneSettings.normalizeHomeAppOrder(
                        " phone@3 , phone@5, bogus@1, messages@3, notes@99, contacts, camera@x, settings@12"));
        // Moving onto a taken slot swaps the two apps.
        var moved = PhoneSettings.homeAppPositions(PhoneSettings.moveHomeApp(PhoneSettings.defaults().homeAppOrder(), "notes", 12));
        // The app that held 12 takes the slot notes left. Here that is contacts, which moves to
        // 11.
        assertEquals(12, moved.get("notes"));
        assertEquals(11, moved.get("contacts"));
    }

    @Test
    void widgetLayoutKeepsTheFourWidgetsOnMainSlots() {
        // A null layout gives exactly the DEFAULT_LAYOUT constant.
        assertEquals(HomeWidgetLayout.DEFAULT_LAYOUT, HomeWidgetLayout.normalize(null));
        // The dock entry for info is dropped so the later valid one counts; unknown ids and bad
        // numbers are dropped and missing widgets take their default.
        assertEquals("info@2,messages@4,notes@6,profile@16",
                HomeWidgetLayout.normalize("profile@16, info@13, info@2, bogus@4, notes@x, messages@4, messages@0"));
    }

    @Test
    void acceptedWidgetsNeedTheirAppAndCellsFreeOfAppsAndEarlierWidgets() {
        PhoneSettings allOn = widgets(null, true, true, true);
        // Info takes 0-3, so messages at 2 overlaps it. Notes starts at 4, and profile takes 8-11.
        String layout = "info@0,messages@2,notes@4,profile@8";
        List<String> withNotes = List.of("contacts", "phone", "messages", "settings", "notes");
        // messages overlaps info (earlier wins); profile covers notes' app slot 9.
        assertEquals(Set.of("info", "notes"), HomeWidgetLayout.acceptedWidgets(allOn, withNotes, "notes@9", layout));
        // Without the notes app its widget is off and slot 9 is free for the profile widget.
        assertEquals(Set.of("info", "profile"), HomeWidgetLayout.acceptedWidgets(allOn, DEFAULT_APPS, "notes@9", layout));
    }

    /**
     * Each case changes one input: which widgets are on, which slots installed apps hold, or
     * whether the app being placed has its own widget.
     */
    @Test
    void availableSlotKeepsAFreeSlotElseTakesTheFirstPreferredFreeOne() {
        // calendar's own slot 8 is free.
        assertEquals(8, HomeAppLayout.availableSlot(widgets(null, false, false, false), DEFAULT_APPS, "calendar"));
        // The profile widget covers 8-11, so the first preferred slot (4) is taken.
        assertEquals(4, HomeAppLayout.availableSlot(widgets(null, false, false, true), DEFAULT_APPS, "calendar"));
        // Slot 4 is held by an installed app, so 5.
        assertEquals(5, HomeAppLayout.availableSlot(widgets("notes@4", false, false, true),
                List.of("contacts", "phone", "messages", "settings", "notes"), "calendar"));
        // The app being installed already counts for its own widget: notes' widget at 6-7 blocks slot 6.
        assertEquals(4, HomeAppLayout.availableSlot(widgets("notes@6", false, true, false), DEFAULT_APPS, "notes"));
    }
}
