/*
 * Checks the phone's alarms once per client tick and rings at most one at a time. onClientTick
 * decides which enabled alarm is due, using either its scheduled absolute minute or its daily hour
 * and minute. It guards against ringing twice for the same target or day, then starts the looping
 * ringtone and the ringing screen. dismiss and snooze stop the ringing and send the decision to
 * the server as a SaveAlarmPayload. A local override lets a snoozed alarm fire on time before the
 * server's updated snapshot arrives.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.client.screen.AlarmRingingScreen;
import com.jalvoto.smartphones.client.screen.PhoneNotificationOverlay;
import com.jalvoto.smartphones.client.screen.PhoneScreen;
import com.jalvoto.smartphones.data.AlarmSchedule;
import com.jalvoto.smartphones.data.NotificationPreference;
import com.jalvoto.smartphones.data.PhoneAlarm;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.SaveAlarmPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.event.TickEvent;

/** Owns locally ringing alarms and sends snooze/disable decisions to the server. */
public final class ClientAlarmManager {
    /**
     * Per alarm, the world day on which a daily alarm last rang, so it fires once per day even
     * though its hour and minute match for a whole in-game minute.
     */
    private static final Map<UUID, Long> LAST_TRIGGERED_DAY = new HashMap<>();
    /**
     * Per alarm, the scheduled target minute that already rang. A target must change before it
     * rings again.
     */
    private static final Map<UUID, Long> LAST_TRIGGERED_TARGET = new HashMap<>();
    /**
     * Snooze targets waiting for the server to echo them back; these take precedence over the
     * snapshot's triggerMinute.
     */
    private static final Map<UUID, Long> LOCAL_TRIGGER_OVERRIDES = new HashMap<>();
    private static PhoneAlarm activeAlarm;

    private ClientAlarmManager() {
    }

    public static void clear() {
        LAST_TRIGGERED_DAY.clear();
        LAST_TRIGGERED_TARGET.clear();
        LOCAL_TRIGGER_OVERRIDES.clear();
        activeAlarm = null;
        AlarmRingtonePlayer.stop();
    }

    public static boolean ringing() {
        return activeAlarm != null;
    }

    public static PhoneAlarm activeAlarm() {
        return activeAlarm;
    }

    public static void dismiss() {
        PhoneAlarm alarm = activeAlarm;
        if (alarm == null) {
            return;
        }
        stopRinging();
        LOCAL_TRIGGER_OVERRIDES.remove(alarm.id());
        // Only scheduled one-shot alarms are written back as disabled. Daily alarms stay enabled
        // and simply wait for the next day.
        if (alarm.scheduled()) {
            PacketDistributor.sendToServer(new SaveAlarmPayload(alarm.id(), alarm.hour(), alarm.minute(),
                    alarm.label(), false, alarm.triggerMinute(), alarm.ringtone(), false));
        }
    }

    public static void snooze() {
        Minecraft minecraft = Minecraft.m_91087_();
        PhoneAlarm alarm = activeAlarm;
        if (alarm == null || minecraft.f_91073_ == null) {
            return;
        }
        // The snooze target is derived from the current world day time. The alarm is saved enabled
        // with that target and the same label and ringtone.
        long target = AlarmSchedule.snoozeTarget(minecraft.f_91073_.m_46468_());
        PhoneAlarm snoozed = new PhoneAlarm(alarm.id(), AlarmSchedule.hour(target), AlarmSchedule.minute(target),
                alarm.label(), true, target, alarm.ringtone());
        // Recorded before the server round trip so the next ticks already use the snoozed target
        // rather than the old one.
        LOCAL_TRIGGER_OVERRIDES.put(alarm.id(), target);
        stopRinging();
        PacketDistributor.sendToServer(new SaveAlarmPayload(snoozed.id(), snoozed.hour(), snoozed.minute(),
                snoozed.label(), true, snoozed.triggerMinute(), snoozed.ringtone(), false));
    }

    private static void stopRinging() {
        activeAlarm = null;
        AlarmRingtonePlayer.stop();
    }

    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // The ringtone advances even before the world and player checks, so an already-playing
        // tune keeps its timing.
        AlarmRingtonePlayer.tick();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // While an alarm rings, no new alarm is checked. The ringing screen is pushed if the phone
        // gets opened.
        if (activeAlarm != null) {
            showRingingScreenIfPhoneOpen(minecraft);
            return;
        }

        PhoneSnapshot phone = ClientPhoneState.get();
        if (!phone.appInstalled("alarms") || !phone.permissionGranted("alarms", "notifications")) {
            return;
        }

        NotificationPreference preference = phone.notificationForApp("alarms");
        if (!phone.settings().notificationsEnabled() || !preference.enabled()) {
            return;
        }

        long absoluteMinute = AlarmSchedule.absolutePhoneMinute(minecraft.f_91073_.m_46468_());
        // There are 1440 phone minutes per day, so absolute minute 3000 falls on day 2. floorDiv
        // keeps negative minutes on the earlier day.
        long worldDay = Math.floorDiv(absoluteMinute, 1440L);
        int hour = AlarmSchedule.hour(absoluteMinute);
        int minute = AlarmSchedule.minute(absoluteMinute);
        for (PhoneAlarm storedAlarm : phone.alarms()) {
            if (!storedAlarm.enabled()) {
                continue;
            }
            Long localTarget = LOCAL_TRIGGER_OVERRIDES.get(storedAlarm.id());
            long target = localTarget == null ? storedAlarm.triggerMinute() : localTarget;
            // A negative target marks a daily alarm matched by hour and minute. Zero or more is a
            // one-shot absolute minute that is due from then on.
            boolean scheduled = target >= 0L;
            boolean due = scheduled
                    ? absoluteMinute >= target
                    : storedAlarm.hour() == hour && storedAlarm.minute() == minute;
            // Skips alarms that are not due, scheduled alarms whose target already rang, and daily
            // alarms that already rang on this world day.
            if (!due || (scheduled && LAST_TRIGGERED_TARGET.getOrDefault(storedAlarm.id(), Long.MIN_VALUE)
                    == target)
                    || (!scheduled && LAST_TRIGGERED_DAY.getOrDefault(storedAlarm.id(), Long.MIN_VALUE)
                    == worldDay)) {
                continue;
            }

            // When an override supplied the target, a copy is rung that carries the override's
            // time and trigger minute, so dismiss and screens see the snoozed values.
            PhoneAlarm alarm = localTarget == null ? storedAlarm : new PhoneAlarm(storedAlarm.id(),
                    AlarmSchedule.hour(target), AlarmSchedule.minute(target), storedAlarm.label(), true,
                    target, storedAlarm.ringtone());
            if (scheduled) {
                LAST_TRIGGERED_TARGET.put(alarm.id(), target);
            } else {
                LAST_TRIGGERED_DAY.put(alarm.id(), worldDay);
            }
            LOCAL_TRIGGER_OVERRIDES.remove(alarm.id());
            startRinging(alarm, phone.settings().soundsEnabled() && preference.sound(),
                    phone.settings().soundVolume());
            showRingingScreenIfPhoneOpen(minecraft);
            // Only the first due alarm in list order rings this tick; any others are checked again
            // after this one is dismissed or snoozed.
            break;
        }

        // Trigger history is dropped for alarms no longer in the snapshot. Overrides are also
        // dropped for alarms that are now disabled.
        LAST_TRIGGERED_DAY.keySet().removeIf(id -> phone.alarms().stream()
                .noneMatch(alarm -> alarm.id().equals(id)));
        LAST_TRIGGERED_TARGET.keySet().removeIf(id -> phone.alarms().stream()
                .noneMatch(alarm -> alarm.id().equals(id)));
        LOCAL_TRIGGER_OVERRIDES.entrySet().removeIf(entry -> phone.alarms().stream()
                .noneMatch(alarm -> alarm.id().equals(entry.getKey()) && alarm.enabled()));
    }

    private static void startRinging(PhoneAlarm alarm, boolean sound, int volume) {
        activeAlarm = alarm;
        PhoneNotificationOverlay.showAlarm(alarm.label());
        if (sound) {
            AlarmRingtonePlayer.playLooping(alarm.ringtone(), volume);
        }
    }

    private static void showRingingScreenIfPhoneOpen(Minecraft minecraft) {
        if (!(minecraft.f_91080_ instanceof PhoneScreen)
                || (minecraft.f_91080_ instanceof AlarmRingingScreen)) {
            return;
        }
        minecraft.m_91152_(new AlarmRingingScreen());
    }
}
