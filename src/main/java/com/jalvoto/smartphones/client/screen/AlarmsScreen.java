/*
 * Lists the phone's alarms four per page and offers a small form for adding new ones. The alarms
 * come from ClientPhoneState. Each row gets an on/off button and a delete button, and the form at
 * the bottom holds days-ahead, time and label boxes plus ringtone and add buttons. The screen
 * never edits the list itself: toggle, delete and addAlarm each send a SaveAlarmPayload to the
 * server. The render method then compares ClientPhoneState.revision() with observedRevision and
 * calls m_232761_ when it changes. The fields page, selectedRingtone and status live across those
 * rebuilds, so the view and the form survive server updates.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.AlarmRingtonePlayer;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.AlarmSchedule;
import com.jalvoto.smartphones.data.PhoneAlarm;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveAlarmPayload;
import com.jalvoto.smartphones.registry.ModSounds;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class AlarmsScreen extends PhoneScreen {
    /**
     * Rows sit 43 pixels apart starting at phoneY + 58 and are 37 tall. With four rows the last
     * one ends at 58 + 3 * 43 + 37 = 224, just above the pager at phoneY + 226.
     */
    private static final int PAGE_SIZE = 4;
    private TypingEditBox timeInput;
    private TypingEditBox daysInput;
    private TypingEditBox labelInput;
    /**
     * Last revision this screen built from. Render compares it every frame to spot server-side
     * changes.
     */
    private long observedRevision;
    /**
     * Message drawn under the form. While its text is empty, nothing is drawn.
     */
    private Component status = Component.m_237119_();
    /**
     * Zero-based page index, kept in range by the clamp in m_7856_.
     */
    private int page;
    /**
     * Ringtone id, used both to look up ModSounds.ALARM_RINGTONE_IDS and as the suffix of its
     * label key. Only new alarms take it; toggle and delete resend each alarm's own ringtone.
     */
    private String selectedRingtone = "morning_pulse";

    public AlarmsScreen() { super(Component.m_237115_("app.jalvoto_smartphones.alarms")); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recording the revision at build time stops the render check from firing again for the
        // state this build already shows.
        observedRevision = ClientPhoneState.revision();
        addBackButton();
        List<PhoneAlarm> alarms = ClientPhoneState.get().alarms();
        // Ceiling division with a floor of one page. For example, 9 alarms give (9 + 3) / 4 = 3
        // pages, and 0 alarms still give 1.
        int pageCount = Math.max(1, (alarms.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Pulls the page back when alarms disappear. If the user is on page index 2 and the list
        // shrinks to 8 alarms, pageCount becomes 2 and page becomes 1.
        page = Math.max(0, Math.min(page, pageCount - 1));
        // The long cast keeps the skip offset from overflowing int.
        List<PhoneAlarm> visible = alarms.stream().skip(page * (long) PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            PhoneAlarm alarm = visible.get(index);
            int y = phoneY + 58 + index * 43;
            // Each lambda captures the alarm record as it was at build time, so a click acts on
            // that snapshot until the next rebuild.
            m_142416_(PhoneButton.builder(Component.m_237115_(alarm.enabled() ? "screen.jalvoto_smartphones.on" : "screen.jalvoto_smartphones.off"), button -> toggle(alarm))
                    .bounds(phoneX + phoneWidth - 75, y + 9, 42, 19)
                    .build());
            m_142416_(PhoneButton.builder(Component.m_237113_("×"), button -> delete(alarm))
                    .bounds(phoneX + phoneWidth - 29, y + 9, 19, 19)
                    .build());
        }
        if (pageCount > 1) {
            // The pager lambdas only move page and call m_232761_; the clamp above corrects any
            // step past either end.
            PhoneButton previous = m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> { page--; m_232761_(); }).bounds(phoneX + 14, phoneY + 226, 28, 17).build());
            // f_93623_ is true only when an earlier page exists, and on the next button only when
            // a later one exists.
            previous.f_93623_ = page > 0;
            PhoneButton next = m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> { page++; m_232761_(); }).bounds(phoneX + phoneWidth - 42, phoneY + 226, 28, 17).build());
            next.f_93623_ = page + 1 < pageCount;
        }
        // A rebuild keeps what was typed in the boxes it replaces.
        String typedDays = daysInput == null ? "" : daysInput.m_94155_();
        String typedTime = timeInput == null ? "" : timeInput.m_94155_();
        String typedLabel = labelInput == null ? "" : labelInput.m_94155_();
        daysInput = new TypingEditBox(f_96547_, phoneX + 14, phoneY + 248, 46, 20, Component.m_237115_("screen.jalvoto_smartphones.alarms.days"));
        // The length caps are 12 digits for days, 5 characters for the time (room for "23:59") and
        // 24 for the label.
        daysInput.m_94199_(12);
        daysInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.alarms.days"));
        daysInput.m_94144_(typedDays);
        m_142416_(daysInput);
        timeInput = new TypingEditBox(f_96547_, phoneX + 66, phoneY + 248, 52, 20, Component.m_237115_("screen.jalvoto_smartphones.alarms.time"));
        timeInput.m_94199_(5);
        timeInput.m_257771_(Component.m_237113_("08:30"));
        timeInput.m_94144_(typedTime);
        m_142416_(timeInput);
        labelInput = new TypingEditBox(f_96547_, phoneX + 124, phoneY + 248, phoneWidth - 138, 20, Component.m_237115_("screen.jalvoto_smartphones.alarms.label"));
        labelInput.m_94199_(24);
        labelInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.alarms.label"));
        labelInput.m_94144_(typedLabel);
        m_142416_(labelInput);
        // The ringtone button relabels itself in place, so cycling needs no rebuild.
        m_142416_(PhoneButton.builder(ringtoneLabel(), button -> {
                    cycleRingtone();
                    button.m_93666_(ringtoneLabel());
                })
                .bounds(phoneX + 14, phoneY + 276, 112, 22)
                .build());
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.alarms.add"), button -> addAlarm())
                .bounds(phoneX + 132, phoneY + 276, phoneWidth - 146, 22)
                .build());
    }

    /**
     * Sends the alarm back with its enabled flag flipped. The final argument is false here and
     * true only in delete.
     */
    private void toggle(PhoneAlarm alarm) {
        long trigger = alarm.triggerMinute();
        // Re-enabling a one-off alarm whose time has passed reschedules it for the next occurrence
        if (!alarm.enabled() && alarm.scheduled() && f_96541_.f_91073_ != null
                && trigger <= AlarmSchedule.absolutePhoneMinute(f_96541_.f_91073_.m_46468_())) {
            // Recomputes the trigger with a zero-day offset from the level's m_46468_() value and
            // the alarm's hour and minute. Any other alarm keeps its old trigger.
            trigger = AlarmSchedule.schedule(f_96541_.f_91073_.m_46468_(), 0L, alarm.hour(), alarm.minute());
        }
        PacketDistributor.sendToServer(new SaveAlarmPayload(
            alarm.id(),
            alarm.hour(),
            alarm.minute(),
            alarm.label(),
            !alarm.enabled(),
            trigger,
            alarm.ringtone(),
            false));
    }

    /**
     * Resends every field unchanged with the final flag set to true.
     */
    private void delete(PhoneAlarm alarm) {
        PacketDistributor.sendToServer(new SaveAlarmPayload(
                alarm.id(), alarm.hour(), alarm.minute(), alarm.label(), alarm.enabled(), alarm.triggerMinute(), alarm.ringtone(), true));
    }

    private void addAlarm() {
        // Stripping first lets " 8:05 " through. The pattern accepts hours 0–23, with or without a
        // leading zero, and exactly two minute digits: "8:05" passes, while "24:00" and "08:5"
        // fail.
        String value = timeInput.m_94155_().strip();
        if (!value.matches("(?:[01]?\\d|2[0-3]):[0-5]\\d")) {
            status = Component.m_237115_("screen.jalvoto_smartphones.alarms.invalid_time");
            return;
        }
        // The pattern guarantees exactly one colon, so parts always has two entries.
        String[] parts = value.split(":");
        String daysValue = daysInput.m_94155_().strip();
        // An empty days box counts as zero days ahead.
        if (daysValue.isEmpty()) daysValue = "0";
        // Digits only, so a minus sign is rejected here rather than parsed.
        if (!daysValue.matches("\\d+")) {
            status = Component.m_237115_("screen.jalvoto_smartphones.alarms.invalid_days");
            return;
        }
        // Hour and minute already passed the pattern, so both caught exceptions report invalid
        // days. A digit string too long for a long fails parseLong with NumberFormatException.
        try {
            long days = Long.parseLong(daysValue);
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            long target = AlarmSchedule.schedule(f_96541_.f_91073_.m_46468_(), days, hour, minute);
            PacketDistributor.sendToServer(new SaveAlarmPayload(
                UUID.randomUUID(), hour, minute, labelInput.m_94155_(), true, target, selectedRingtone, false));
        } catch (ArithmeticException | NumberFormatException exception) {
            status = Component.m_237115_("screen.jalvoto_smartphones.alarms.invalid_days");
            return;
        }
        // The boxes are cleared only after a successful send; every early return leaves the typed
        // text in place for correction.
        daysInput.m_94144_("");
        timeInput.m_94144_("");
        labelInput.m_94144_("");
        status = Component.m_237115_("screen.jalvoto_smartphones.alarms.saved");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Runs before anything is drawn, so a server update replaces the widgets in the same
        // frame.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        List<PhoneAlarm> alarms = ClientPhoneState.get().alarms();
        List<PhoneAlarm> visible = alarms.stream().skip(page * (long) PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            int y = phoneY + 58 + index * 43;
            // Row backgrounds are filled before super draws the widgets, so the buttons sit on top
            // of them.
            graphics.m_280509_(phoneX + 12, y, phoneX + phoneWidth - 10, y + 37,
                    isDarkTheme() ? 0xFF29322E : 0xFFF7F4EB);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        if (alarms.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.alarms.empty"), phoneX + phoneWidth / 2, phoneY + 112, contentTextColor());
        }
        for (int index = 0; index < visible.size(); index++) {
            PhoneAlarm alarm = visible.get(index);
            int y = phoneY + 58 + index * 43;
            // Locale.ROOT keeps ASCII digits; hour 8 and minute 5 become "08:05".
            String time = String.format(Locale.ROOT, "%02d:%02d", alarm.hour(), alarm.minute());
            PhoneTextRenderer.drawString(graphics, f_96547_, time, phoneX + 20, y + 7, contentTextColor(), false);
            PhoneTextRenderer.drawClippedString(graphics, f_96547_, dueLabel(alarm), phoneX + 61, y + 7, 91, secondaryTextColor());
            PhoneTextRenderer.drawClippedString(graphics, f_96547_, alarm.label(), phoneX + 20, y + 21, 104,
                    isDarkTheme() ? 0xFFABB6B0 : 0xFF68736D);
        }
        // Same page count formula as m_7856_, recomputed from the current list.
        int pageCount = Math.max(1, (alarms.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (pageCount > 1) {
            // Shown one-based, e.g. "2 / 3" for page index 1.
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237113_((page + 1) + " / " + pageCount), phoneX + phoneWidth / 2, phoneY + 231, contentTextColor());
        }
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_, status, phoneX + phoneWidth / 2, phoneY + 322, phoneWidth - 28, successTextColor());
        }
        PhoneTextRenderer.drawCenteredString(
                graphics,
                f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.alarms.real_time_hint"),
                phoneX + phoneWidth / 2,
                phoneY + 307,
                secondaryTextColor());
    }

    /**
     * Picks the text next to the time. Alarms whose scheduled() is false read "every day".
     * Otherwise the label comes from the whole calendar days between the current phone minute and
     * the trigger.
     */
    private Component dueLabel(PhoneAlarm alarm) {
        if (!alarm.scheduled()) {
            return Component.m_237115_("screen.jalvoto_smartphones.alarms.every_day");
        }
        // With no level, now falls back to the trigger itself. A disabled alarm then satisfies
        // trigger <= now and reads as completed.
        long now = f_96541_.f_91073_ == null
                ? alarm.triggerMinute()
                : AlarmSchedule.absolutePhoneMinute(f_96541_.f_91073_.m_46468_());
        // Only disabled alarms show completed; an enabled alarm past its trigger falls through to
        // the day count.
        if (!alarm.enabled() && alarm.triggerMinute() <= now) {
            return Component.m_237115_("screen.jalvoto_smartphones.alarms.completed");
        }
        long days = AlarmSchedule.calendarDaysUntil(now, alarm.triggerMinute());
        // A day count of 0 reads today and 1 reads tomorrow; any other count fills the in_days
        // key.
        return days == 0
                ? Component.m_237115_("screen.jalvoto_smartphones.alarms.today")
                : days == 1
                ? Component.m_237115_("screen.jalvoto_smartphones.alarms.tomorrow")
                : Component.m_237110_("screen.jalvoto_smartphones.alarms.in_days", days);
    }

    private void cycleRingtone() {
        int index = ModSounds.ALARM_RINGTONE_IDS.indexOf(selectedRingtone);
        // indexOf gives -1 for an id not in the list, and Math.max turns it into 0, so an unknown
        // id advances to the second entry. The modulo wraps the last entry back to the first.
        selectedRingtone = ModSounds.ALARM_RINGTONE_IDS.get((Math.max(0, index) + 1) % ModSounds.ALARM_RINGTONE_IDS.size());
        // Previews the new ringtone at the volume from the phone settings.
        AlarmRingtonePlayer.play(selectedRingtone, ClientPhoneState.get().settings().soundVolume());
        status = Component.m_237110_("screen.jalvoto_smartphones.alarms.previewing", ringtoneLabel());
    }

    private Component ringtoneLabel() {
        return Component.m_237115_("screen.jalvoto_smartphones.alarms.ringtone." + selectedRingtone);
    }
}
