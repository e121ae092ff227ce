/*
 * Builds the phone app's main screen. Shortcut cards for resuming an active call, contacts and
 * starting a group call come first, followed by as many recent call history rows as fit; pressing
 * a row redials that number. The layout is computed top-down from a running y, and the history
 * heading's position is kept in a field so the render method can draw text aligned with the
 * buttons. The render method compares ClientPhoneState.revision() with the value seen at the last
 * build and calls m_232761_ when it differs, so the buttons follow changed call state or history.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneCallHistoryEntry;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.ClearCallHistoryPayload;
import com.jalvoto.smartphones.network.payload.StartPhoneCallPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class PhoneAppScreen extends PhoneScreen {
    private long observedRevision;
    /**
     * True between the first and second press of the clear button while confirmation is required.
     * It persists across rebuilds and decides the button's label.
     */
    private boolean confirmingClear;
    private Button clearHistoryButton;
    private int historyHeadingY;

    public PhoneAppScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.phone.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        addBackButton();

        int y = phoneY + 52;
        // An active call puts a resume card first and hides the group call card, so the cards are
        // either resume then contacts, or contacts then group call.
        if (ClientCallState.active()) {
            m_142416_(new PhoneAppShortcutButton(phoneX + 14, y, phoneWidth - 28,
                    Component.m_237115_("screen.jalvoto_smartphones.phone.resume"),
                    Component.m_237115_("screen.jalvoto_smartphones.phone.resume_hint"),
                    true, () -> this.f_96541_.m_91152_(new PhoneCallScreen(this))));
            y += 48;
        }
        m_142416_(new PhoneAppShortcutButton(phoneX + 14, y, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.phone.contacts"),
                Component.m_237115_("screen.jalvoto_smartphones.phone.contacts_hint"), false, () -> this.f_96541_.m_91152_(new ContactsScreen())));
        y += 48;
        if (!ClientCallState.active()) {
            m_142416_(new PhoneAppShortcutButton(phoneX + 14, y, phoneWidth - 28,
                    Component.m_237115_("screen.jalvoto_smartphones.phone.new_group_call"),
                    Component.m_237115_("screen.jalvoto_smartphones.phone.new_group_call_hint"), true,
                    () -> this.f_96541_.m_91152_(new GroupCallPickerScreen())));
            // The group call card reserves 54 rather than 48, leaving extra space before the
            // history heading.
            y += 54;
        }

        historyHeadingY = y + 4;
        List<PhoneCallHistoryEntry> history = ClientPhoneState.get().callHistory();
        if (!history.isEmpty()) {
            clearHistoryButton = m_142416_(PhoneButton.builder(Component.m_237115_(confirmingClear
                            ? "screen.jalvoto_smartphones.phone.clear_history_confirm"
                            : "screen.jalvoto_smartphones.phone.clear_history"), button -> clearHistory())
                    .bounds(phoneX + phoneWidth - 78, historyHeadingY - 4, 64, 18).build());
        }
        int listY = historyHeadingY + 20;
        // Rows are 42 high. With phoneHeight 320 and no active call, y is 52+48+54=154, the list
        // starts at phoneY+178, and (320-12-178)/42 gives 3 rows. One row is allowed even when
        // none fits.
        int limit = Math.max(1, (phoneY + phoneHeight - 12 - listY) / 42);
        for (int index = 0; index < Math.min(limit, history.size()); index++) {
            PhoneCallHistoryEntry entry = history.get(index);
            m_142416_(new PhoneCallHistoryButton(phoneX + 14, listY + index * 42, phoneWidth - 28, entry, () -> redial(entry)));
        }
    }

    private void redial(PhoneCallHistoryEntry entry) {
        // With a call in progress, a redial starts nothing and only returns to the call screen.
        if (ClientCallState.active()) {
            this.f_96541_.m_91152_(new PhoneCallScreen(this));
            return;
        }
        PacketDistributor.sendToServer(new StartPhoneCallPayload(entry.otherPhoneId()));
        this.f_96541_.m_91152_(new PhoneCallScreen(this));
    }

    private void clearHistory() {
        // With confirmBeforeDelete on, the first press only switches the label to its confirm
        // text. The second press, or the first when the setting is off, sends the clear request.
        if (ClientPhoneState.get().settings().confirmBeforeDelete() && !confirmingClear) {
            confirmingClear = true;
            m_232761_();
            return;
        }
        // No m_232761_ call happens here, so the button keeps its current label until the next
        // rebuild.
        confirmingClear = false;
        PacketDistributor.sendToServer(new ClearCallHistoryPayload());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.phone.history"),
                phoneX + 16, historyHeadingY, contentTextColor(), false);
        // Reads the history again rather than the list used at build time, so the empty message
        // follows the latest cached state.
        if (ClientPhoneState.get().callHistory().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.phone.history_empty"),
                    phoneX + (phoneWidth / 2), historyHeadingY + 38, secondaryTextColor());
        }
    }
}
