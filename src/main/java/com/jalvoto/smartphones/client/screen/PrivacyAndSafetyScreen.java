/*
 * Edits three privacy choices: contact requests, calls and messages. Each button cycles its value
 * through a fixed list. Every press saves all three values to the server and shows a saved note.
 * The labels come from the fields when m_7856_ builds the buttons, so each press calls m_232761_
 * after saving. settingsEntry decides which screen the back button returns to and is passed on to
 * the blocked-contacts screen.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.CommunicationPrivacy;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveCommunicationPrivacyPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class PrivacyAndSafetyScreen extends PhoneScreen {
    /**
     * Contact requests only toggle between two values, while calls and messages cycle through
     * three.
     */
    private static final List<String> REQUEST_VALUES = List.of("everyone", "nobody");
    private static final List<String> INCOMING_VALUES = List.of("contacts", "favorites", "nobody");
    private String contactRequests;
    private String calls;
    private String messages;
    private final boolean settingsEntry;
    /**
     * Starts empty, so the saved note stays hidden until the first change.
     */
    private Component status = Component.m_237119_();

    public PrivacyAndSafetyScreen() { this(false); }

    PrivacyAndSafetyScreen(boolean settingsEntry) {
        super(Component.m_237115_("screen.jalvoto_smartphones.privacy.title"));
        this.settingsEntry = settingsEntry;
        // Initial values come from the client's cached privacy settings, not a fresh server
        // request.
        CommunicationPrivacy privacy = ClientPhoneState.get().privacy();
        contactRequests = privacy.contactRequests();
        calls = privacy.calls();
        messages = privacy.messages();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(settingsEntry
                ? new SettingsScreen(SettingsScreen.PAGE_PRIVACY) : new MessageSettingsScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        m_142416_(PhoneButton.builder(valueLabel(contactRequests), button -> {
            // Advances this one field and then sends the full triple, so the server always
            // receives all three settings together.
            contactRequests = next(REQUEST_VALUES, contactRequests); save(); m_232761_();
        }).bounds(phoneX + 18, phoneY + 78, phoneWidth - 36, 22).build());
        m_142416_(PhoneButton.builder(valueLabel(calls), button -> {
            calls = next(INCOMING_VALUES, calls); save(); m_232761_();
        }).bounds(phoneX + 18, phoneY + 136, phoneWidth - 36, 22).build());
        m_142416_(PhoneButton.builder(valueLabel(messages), button -> {
            messages = next(INCOMING_VALUES, messages); save(); m_232761_();
        }).bounds(phoneX + 18, phoneY + 194, phoneWidth - 36, 22).build());
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.blocked_contacts"),
                button -> f_96541_.m_91152_(new BlockedContactsScreen(settingsEntry, true)))
                .bounds(phoneX + 42, phoneY + 254, phoneWidth - 84, 23).build());
    }

    private static String next(List<String> values, String current) {
        // An unrecognised current value gives an indexOf of -1, which is clamped to 0. For
        // incoming values, "x" therefore becomes "favorites", while "nobody" (index 2) wraps to
        // index 0, "contacts".
        int index = Math.max(0, values.indexOf(current));
        return values.get((index + 1) % values.size());
    }

    private Component valueLabel(String value) {
        // The key uses only the raw value, so "nobody" shares one label for both requests and
        // incoming settings.
        return Component.m_237115_("screen.jalvoto_smartphones.privacy.value." + value);
    }

    private void save() {
        // The note is set as soon as the packet is sent; no server reply is awaited.
        status = Component.m_237115_("screen.jalvoto_smartphones.privacy.saved");
        PacketDistributor.sendToServer(new SaveCommunicationPrivacyPayload(contactRequests, calls, messages));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        // Each title sits 14 pixels above its 22-pixel button, so the hint lines at +42 and +52
        // fall just below the button.
        drawSetting(graphics, "requests", phoneY + 64);
        drawSetting(graphics, "calls", phoneY + 122);
        drawSetting(graphics, "messages", phoneY + 180);
        // At most three explanation lines, ending by phoneY + 309, keep clear of the saved note at
        // phoneY + 329.
        drawCenteredWrapped(graphics, Component.m_237115_(
                "screen.jalvoto_smartphones.privacy.explanation"),
                phoneY + 289, secondaryTextColor(), 3);
        if (!status.getString().isEmpty()) PhoneTextRenderer.drawCenteredString(
                graphics, f_96547_, status, phoneX + phoneWidth / 2, phoneY + 329,
                successTextColor()
        );
    }

    private void drawSetting(GuiGraphics graphics, String key, int y) {
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_(
                "screen.jalvoto_smartphones.privacy." + key), phoneX + 18, y,
                contentTextColor(), false);
        Component hint = Component.m_237115_("screen.jalvoto_smartphones.privacy." + key + ".hint");
        List<FormattedCharSequence> lines = f_96547_.m_92923_(
                hint, PhoneTextRenderer.availableWidth(phoneWidth - 42));
        // Hints are wrapped to the phone width minus 42 and cut to two lines, so longer
        // translations are silently truncated.
        for (int index = 0; index < Math.min(2, lines.size()); index++) {
            PhoneTextRenderer.drawString(graphics, f_96547_, lines.get(index), phoneX + 18,
                    y + 42 + index * 10, secondaryTextColor(), false);
        }
    }

    private void drawCenteredWrapped(GuiGraphics graphics, Component text, int y, int color,
            int maxLines) {
        List<FormattedCharSequence> lines = f_96547_.m_92923_(
                text, PhoneTextRenderer.availableWidth(phoneWidth - 42));
        // Lines are 10 pixels apart. Any lines beyond maxLines are dropped.
        for (int index = 0; index < Math.min(maxLines, lines.size()); index++) {
            PhoneTextRenderer
                    .drawCenteredString(graphics, f_96547_, lines.get(index), phoneX + phoneWidth / 2,
                            y + index * 10, color);
        }
    }
}
