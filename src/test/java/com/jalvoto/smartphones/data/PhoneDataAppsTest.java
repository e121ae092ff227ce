/*
 * Checks how PhoneData decides which apps count as installed and which folders survive, and how
 * CommunicationPrivacy cleans its three settings and uses them to allow or refuse contact. App
 * lists are read back through installedApps and appFolders after construction, after
 * setAppInstalled and setAppFolders, and after a save/load round trip. In that way, both the live
 * setters and the load path are held to the same filtering rules. Privacy values are checked once
 * as built, once as loaded from a tag, and then through the three gates.
 */
package com.jalvoto.smartphones.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class PhoneDataAppsTest {
    /**
     * Builds a tag that holds nothing but the installedApps string, so load has to fill every
     * other field with its defaults.
     */
    private static PhoneData loadInstalled(String csv) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("installedApps", csv);
        return PhoneData.load(tag);
    }

    @Test
    void installedAppsKeepRegisteredOnesAndAlwaysTheEssentials() {
        // A new phone starts with these four apps, in this order.
        assertEquals(List.of("contacts", "phone", "messages", "settings"), new PhoneData().installedApps());
        // Unregistered ids (clock, bank, marketplace) and unknown spellings are dropped, registry
        // order is kept, and phone and settings are always there.
        assertEquals(List.of("notes", "gallery", "phone", "settings"),
                loadInstalled("clock, gallery ,bank,marketplace,,notes,Phone").installedApps());
        // An empty list still loads with the two essential apps rather than an empty list or the
        // defaults.
        assertEquals(List.of("phone", "settings"), loadInstalled("").installedApps());

        PhoneData data = new PhoneData();
        // Turning phone and settings off has no effect, and turning on clock or bank does nothing
        // because they are not registered. Only the contacts removal and the camera install change
        // the list.
        data.setAppInstalled("phone", false);
        data.setAppInstalled("settings", false);
        data.setAppInstalled("clock", true);
        data.setAppInstalled("bank", true);
        data.setAppInstalled("contacts", false);
        data.setAppInstalled("camera", true);
        // Camera comes after settings here while notes came before phone above, which shows the
        // result follows registry order and not the order of the calls.
        assertEquals(List.of("phone", "messages", "settings", "camera"), data.installedApps());
    }

    @Test
    void foldersHoldInstalledAppsEachInOneFolderAndLoseUninstalledOnes() {
        PhoneData data = new PhoneData();
        data.setAppInstalled("notes", true);
        // Each folder tests one rule: a blank name, a name to be cleaned, duplicates, apps that
        // are not installed or not registered, an app already placed in an earlier folder, and a
        // folder with nothing installed in it.
        data.setAppFolders(List.of(
                new PhoneAppFolder("  ", List.of("contacts")),
                new PhoneAppFolder("Talk\tand   chat with everyone", List.of("messages", "clock", "gallery", "messages", "phone")),
                new PhoneAppFolder("Again", List.of("phone", "notes")),
                new PhoneAppFolder("Gone", List.of("camera"))));
        // The blank-named folder is gone. The tab and repeated spaces collapse to single spaces
        // and the name is cut to the 18 characters shown. Clock, gallery and the second messages
        // are dropped, phone stays with the first folder so Again keeps only notes, and Gone has
        // no installed app left so it disappears.
        assertEquals(List.of(
                new PhoneAppFolder("Talk and chat with", List.of("messages", "phone")),
                new PhoneAppFolder("Again", List.of("notes"))), data.appFolders());

        // Stored folders are filtered against the stored installed apps.
        CompoundTag saved = data.save();
        // Overwriting the saved list removes notes, so Again empties on load, while phone remains
        // in Talk because it is always installed.
        saved.m_128359_("installedApps", "contacts,messages");
        assertEquals(List.of(new PhoneAppFolder("Talk and chat with", List.of("messages", "phone"))),
                PhoneData.load(saved).appFolders());

        // Uninstalling takes the app out of its folder and drops a folder left empty.
        data.setAppInstalled("notes", false);
        assertEquals(List.of("Talk and chat with"), data.appFolders().stream().map(PhoneAppFolder::name).toList());
    }

    @Test
    void privacyValuesAreNormalisedAndGateRequestsCallsAndMessages() {
        // Values that are already valid come back unchanged from the constructor.
        CommunicationPrivacy kept = new CommunicationPrivacy("nobody", "favorites", "nobody");
        assertEquals(List.of("nobody", "favorites", "nobody"),
                List.of(kept.contactRequests(), kept.calls(), kept.messages()));
        // Requests know only everyone/nobody; incoming "everyone" and unknown values mean contacts.
        CommunicationPrivacy fallback = new CommunicationPrivacy("NOBODY", "everyone", "friends");
        // The capitalised NOBODY is not matched, so the request setting falls back to everyone.
        assertEquals(new CommunicationPrivacy("everyone", "contacts", "contacts"), fallback);
        // With no keys at all, load gives the same object as defaults().
        assertEquals(CommunicationPrivacy.defaults(), CommunicationPrivacy.load(new CompoundTag()));
        CompoundTag stored = kept.save();
        stored.m_128359_("calls", "all");
        // Only the rewritten calls value is replaced (all becomes contacts); the other two stored
        // values load as saved.
        assertEquals(new CommunicationPrivacy("nobody", "contacts", "nobody"), CommunicationPrivacy.load(stored));

        assertFalse(kept.allowsContactRequest());
        assertTrue(fallback.allowsContactRequest());
        // Under favorites, the boolean decides the call: true is let through and false is refused.
        assertTrue(kept.allowsCall(true));
        assertFalse(kept.allowsCall(false));
        // Under nobody, a message is refused even when the flag is true.
        assertFalse(kept.allowsMessage(true));
        // Under contacts, both the call and the message are allowed with the flag false.
        assertTrue(fallback.allowsCall(false));
        assertTrue(fallback.allowsMessage(false));
    }
}
