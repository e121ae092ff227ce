/*
 * Computes the checklist shown on the device manual panel from two sources: the first smartphone
 * stack found in the local player's inventory and the snapshot held by ClientPhoneState. statuses
 * gives six labelled readings, each with a display value and an ok flag, and goals gives eight
 * completion flags. Nothing is cached, so every call rereads the inventory and the snapshot, and a
 * null collection in the snapshot counts as empty. Both lists come back unmodifiable.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.item.PhoneBattery;
import com.jalvoto.smartphones.item.PhoneIdentity;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/** Passive manual-panel diagnostics built from the carried phone and the client phone state. */
public final class ManualDiagnostics {
    private ManualDiagnostics() {}

    /**
     * Relies on ClientPhoneState.get returning a snapshot, which is dereferenced without a null
     * check.
     */
    public static List<Status> statuses() {
        ItemStack phone = findPhone();
        PhoneSnapshot snapshot = ClientPhoneState.get();
        boolean present = !phone.m_41619_();
        // Activation means the found phone has an owner id; without a phone it is false and
        // identity data is never read.
        boolean activated = present && PhoneIdentity.ownerId(phone) != null;
        List<Status> result = new ArrayList<>();
        result.add(new Status("manual.gui.diagnostic.phone", present ? "manual.gui.status.detected" : "manual.gui.status.missing", present));
        result.add(new Status("manual.gui.diagnostic.chip", activated ? "manual.gui.status.activated" : "manual.gui.status.not_activated", activated));
        // With no phone the value is a dash and the row is not ok; a phone at 0 percent shows 0%
        // and is also not ok.
        result.add(new Status("manual.gui.diagnostic.battery", present ? PhoneBattery.percent(phone) + "%" : "—", present && PhoneBattery.percent(phone) > 0));
        result.add(new Status("manual.gui.diagnostic.voice", voiceChatPresent() ? "manual.gui.status.available" : "manual.gui.status.missing", voiceChatPresent()));
        // Permissions are ok only when nothing is denied, so a null list reads as 0 and passes,
        // while three denied entries show 3 and fail.
        int denied = snapshot.deniedAppPermissions() == null ? 0 : snapshot.deniedAppPermissions().size();
        result.add(new Status("manual.gui.diagnostic.permissions", Integer.toString(denied), denied == 0));
        int installed = snapshot.installedApps() == null ? 0 : snapshot.installedApps().size();
        result.add(new Status("manual.gui.diagnostic.apps", Integer.toString(installed), installed > 0));
        return List.copyOf(result);
    }

    public static List<Goal> goals() {
        ItemStack phone = findPhone();
        PhoneSnapshot snapshot = ClientPhoneState.get();
        boolean activated = !phone.m_41619_() && PhoneIdentity.ownerId(phone) != null;
        // A username made only of spaces counts as no profile, because isBlank rejects it.
        boolean profile = snapshot.messageProfile() != null && snapshot.messageProfile().username() != null && !snapshot.messageProfile().username().isBlank();
        return List.of(
            new Goal("manual.gui.goal.phone", !phone.m_41619_()),
            new Goal("manual.gui.goal.activate", activated),
            new Goal("manual.gui.goal.profile", profile),
            new Goal("manual.gui.goal.contact", snapshot.contacts() != null && !snapshot.contacts().isEmpty()),
            new Goal("manual.gui.goal.message", snapshot.messages() != null && !snapshot.messages().isEmpty()),
            new Goal("manual.gui.goal.call", snapshot.callHistory() != null && !snapshot.callHistory().isEmpty()),
            new Goal("manual.gui.goal.note", snapshot.notes() != null && !snapshot.notes().isEmpty()),
            new Goal("manual.gui.goal.calendar", snapshot.calendarEvents() != null && !snapshot.calendarEvents().isEmpty()));
    }

    /**
     * Searches the player's f_35974_ list and then f_35976_, returning the first stack matching
     * the smartphone item; with no local player, or no match, it returns the ItemStack.f_41583_
     * constant.
     */
    private static ItemStack findPhone() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return ItemStack.f_41583_;
        for (ItemStack stack : minecraft.f_91074_.m_150109_().f_35974_) if (stack.m_150930_(ModItems.SMARTPHONE.get())) return stack;
        for (ItemStack stack : minecraft.f_91074_.m_150109_().f_35976_) if (stack.m_150930_(ModItems.SMARTPHONE.get())) return stack;
        return ItemStack.f_41583_;
    }

    private static boolean voiceChatPresent() {
        // Passing false to Class.forName only checks that the voice chat API class can be loaded,
        // without running its static initialisers.
        try { Class.forName("de.maxhenkel.voicechat.api.VoicechatApi", false, ManualDiagnostics.class.getClassLoader()); return true; }
        catch (ClassNotFoundException ignored) { return false; }
    }

    public record Status(String labelKey, String value, boolean ok) {}
    public record Goal(String labelKey, boolean complete) {}
}
