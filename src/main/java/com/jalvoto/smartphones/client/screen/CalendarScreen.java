/*
 * Shows the player's calendar events sorted by world day, four per page, with a delete button for
 * each event and a day-and-title form that asks the server to save a new one. Paging changes the
 * page field and rebuilds in place, which keeps the typed form values. A server update seen
 * through ClientPhoneState.revision() triggers the same rebuild before the frame is drawn. Buttons
 * are placed at build time, while row backgrounds and text are recomputed from the live event list
 * each frame. Both must therefore use the same sort, page slice and 36-pixel row spacing.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneCalendarEvent;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveCalendarEventPayload;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class CalendarScreen extends PhoneScreen {
    /**
     * Rows start at phoneY + 103 and step 36, so the fourth row ends at phoneY + 242, just above
     * the form at phoneY + 252.
     */
    private static final int PAGE_SIZE = 4;

    private TypingEditBox dayInput;

    private TypingEditBox titleInput;

    private long observedRevision;

    private Component status = Component.m_237119_();

    /**
     * Kept across rebuilds and clamped in m_7856_, so deleting the only event on the last page
     * falls back to the previous page.
     */
    private int page;

    public CalendarScreen() {
        super(Component.m_237115_("app.jalvoto_smartphones.calendar"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        addBackButton();
        List<PhoneCalendarEvent> events = sortedEvents();
        // Same ceiling division as in render: 9 events give (9 + 3) / 4 = 3 pages, and no events
        // give 1.
        int pageCount = Math.max(1, (events.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page = Math.max(0, Math.min(page, pageCount - 1));
        // This slice must match the one render takes, or a delete button would sit beside another
        // event's text.
        List<PhoneCalendarEvent> visible = events.stream().skip(page * PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            PhoneCalendarEvent event = visible.get(index);
            int y = phoneY + 103 + index * 36;
            // Each button captures its own event, so the request carries that event's id, day and
            // title.
            m_142416_(PhoneButton.builder(Component.m_237113_("\u00D7"), button -> delete(event))
                    .bounds(phoneX + phoneWidth - 32, y + 8, 20, 19)
                    .build());
        }
        if (pageCount > 1) {
            PhoneButton previous = m_142416_(PhoneButton.builder(Component.m_237113_("\u2039"),
                            button -> {
                                // Reachable only while previous has f_93623_ true, that is when
                                // page > 0; the clamp in m_7856_ also keeps page in range.
                                page--;
                                m_232761_();
                            })
                    .bounds(phoneX + 18, phoneY + 72, 24, 17)
                    .build());
            previous.f_93623_ = page > 0;
            PhoneButton next = m_142416_(PhoneButton.builder(Component.m_237113_("\u203A"),
                            button -> {
                                page++;
                                m_232761_();
                            })
                    .bounds(phoneX + phoneWidth - 42, phoneY + 72, 24, 17)
                    .build());
            next.f_93623_ = page + 1 < pageCount;
        }

        // A rebuild keeps the day and title typed in the boxes it replaces; a new screen starts on today.
        String typedDay = dayInput == null ? null : dayInput.m_94155_();
        String typedTitle = titleInput == null ? null : titleInput.m_94155_();
        dayInput = new TypingEditBox(f_96547_, phoneX + 14, phoneY + 252, 50, 20,
                Component.m_237115_("screen.jalvoto_smartphones.calendar.day"));
        dayInput.m_94199_(6);
        dayInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.calendar.day"));
        if (typedDay != null) {
            dayInput.m_94144_(typedDay);
        } else if (f_96541_.f_91073_ != null) {
            // A day lasts 24000 ticks; days are numbered from 1.
            dayInput.m_94144_(Long.toString(f_96541_.f_91073_.m_46468_() / 24000L + 1L));
        }
        m_142416_(dayInput);
        titleInput = new TypingEditBox(f_96547_, phoneX + 70, phoneY + 252, phoneWidth - 84, 20,
                Component.m_237115_("screen.jalvoto_smartphones.calendar.event"));
        titleInput.m_94199_(40);
        titleInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.calendar.event"));
        if (typedTitle != null) {
            titleInput.m_94144_(typedTitle);
        }
        m_142416_(titleInput);
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.calendar.add"),
                        button -> addEvent())
                .bounds(phoneX + 48, phoneY + 280, phoneWidth - 96, 22)
                .build());
    }

    private List<PhoneCalendarEvent> sortedEvents() {
        return ClientPhoneState.get().calendarEvents().stream()
                .sorted(Comparator.comparingInt(PhoneCalendarEvent::worldDay))
                .toList();
    }

    private void delete(PhoneCalendarEvent event) {
        // Deletion reuses the save payload with the last argument true; nothing is removed locally
        // until the server update changes the revision.
        PacketDistributor.sendToServer(new SaveCalendarEventPayload(
                event.id(), event.worldDay(), event.title(), true));
    }

    private void addEvent() {
        int day;
        try {
            // Surrounding spaces are stripped, so " 12 " parses as day 12. Text such as "12a", or
            // a value beyond int range, throws and is reported as an invalid day.
            day = Integer.parseInt(dayInput.m_94155_().strip());
        } catch (NumberFormatException exception) {
            status = Component.m_237115_("screen.jalvoto_smartphones.calendar.invalid_day");
            return;
        }
        // A day of 0 or less, or a title of only whitespace, is rejected with the same invalid-day
        // message.
        if (day < 1 || titleInput.m_94155_().isBlank()) {
            status = Component.m_237115_("screen.jalvoto_smartphones.calendar.invalid_day");
            return;
        }
        // A fresh random UUID marks this as a new event; the title is sent as typed, without
        // stripping.
        PacketDistributor.sendToServer(new SaveCalendarEventPayload(
                UUID.randomUUID(), day, titleInput.m_94155_(), false));
        // Only the title is cleared, so several events can be added for the same day in a row. The
        // status stays until it is replaced, even across rebuilds.
        titleInput.m_94144_("");
        status = Component.m_237115_("screen.jalvoto_smartphones.calendar.saved");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        // Backgrounds are drawn before super so the widgets drawn there sit on top of them; the
        // green strip marks the top of the header panel.
        graphics.m_280509_(phoneX + 14, phoneY + 54, phoneX + phoneWidth - 14, phoneY + 94,
                isDarkTheme() ? 0xFF29342F : 0xFFF5F4EC);
        graphics.m_280509_(phoneX + 14, phoneY + 54, phoneX + phoneWidth - 14, phoneY + 58, 0xFF71B783);
        // Recomputed each frame from live state; the revision check above has already rebuilt the
        // buttons, so they line up with these rows.
        List<PhoneCalendarEvent> events = sortedEvents();
        List<PhoneCalendarEvent> visible = events.stream().skip(page * PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            int y = phoneY + 103 + index * 36;
            graphics.m_280509_(phoneX + 14, y, phoneX + phoneWidth - 10, y + 31,
                    isDarkTheme() ? 0xFF29322E : 0xFFF7F4EB);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        // With no world loaded the header shows day 1; otherwise it uses the same 24000-tick day
        // count that prefills the day box.
        long today = f_96541_.f_91073_ == null ? 1L : f_96541_.f_91073_.m_46468_() / 24000L + 1L;
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.calendar.today", today),
                phoneX + phoneWidth / 2, phoneY + 62, contentTextColor());
        if (events.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.calendar.empty"),
                    phoneX + phoneWidth / 2, phoneY + 136, contentTextColor());
        }
        for (int index = 0; index < visible.size(); index++) {
            PhoneCalendarEvent event = visible.get(index);
            int y = phoneY + 103 + index * 36;
            // Day and title are clipped to the phone width less 70 pixels, leaving room for the
            // delete button at the right.
            PhoneTextRenderer.drawClippedString(graphics, f_96547_,
                    Component.m_237110_("screen.jalvoto_smartphones.calendar.day_value", event.worldDay()),
                    phoneX + 20, y + 5, phoneWidth - 70, 0xFF71B783);
            PhoneTextRenderer.drawClippedString(graphics, f_96547_, event.title(),
                    phoneX + 20, y + 18, phoneWidth - 70, contentTextColor());
        }
        int pageCount = Math.max(1, (events.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (pageCount > 1) {
            // The page is shown one-based, for example "2 / 3" on the middle of three pages.
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237113_((page + 1) + " / " + pageCount),
                    phoneX + phoneWidth / 2, phoneY + 79, contentTextColor());
        }
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + 313, successTextColor());
        }
    }

}
