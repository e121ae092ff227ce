/*
 * Lets the player pick contacts for a group call, five per page, and sends a
 * StartGroupPhoneCallPayload with the chosen ids to the server. The choices are kept in the
 * selected set, which stays in place across the toggles and page changes that call m_232761_; each
 * GroupMemberToggleButton reads the set through a supplier to show its state. A call can start
 * only with at least two selected contacts and no active call, and starting it switches to
 * PhoneCallScreen.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.StartGroupPhoneCallPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class GroupCallPickerScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 5;

    /**
     * Phone ids of the chosen contacts; toggle caps the set at
     * StartGroupPhoneCallPayload.MAX_TARGETS.
     */
    private final Set<UUID> selected = new HashSet<>();
    private int page;
    private Component status = Component.m_237119_();

    public GroupCallPickerScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.phone.new_group_call"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
            button -> this.f_96541_.m_91152_(new PhoneAppScreen()))
            .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20).build());

        final var contacts = this.contacts();
        // Ceiling division with at least one page: 0 contacts give 1 page and 11 give 3.
        final int pages = Math.max(1, (contacts.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Pulls back a page that is too high, for example after the contact list shrank;
        // changePage itself does no bounds check.
        this.page = Math.min(this.page, pages - 1);
        final int start = this.page * PAGE_SIZE;
        // Rows start 68 pixels below the phone top and are spaced 40 pixels apart.
        int y = this.phoneY + 68;
        for (int index = start; index < Math.min(contacts.size(), start + PAGE_SIZE); index++) {
            final PhoneSnapshot.Contact contact = contacts.get(index);
            this.m_142416_(new GroupMemberToggleButton(this.phoneX + 14, y, this.phoneWidth - 28,
                contact, () -> this.selected.contains(contact.id()), () -> this.toggle(contact.id())));
            y += 40;
        }
        if (pages > 1) {
            this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.changePage(-1))
                .bounds(this.phoneX + 18, this.phoneY + this.phoneHeight - 62, 34, 20).build()).f_93623_ = this.page > 0;
            this.m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> this.changePage(1))
                .bounds(this.phoneX + this.phoneWidth - 52, this.phoneY + this.phoneHeight - 62, 34, 20).build()).f_93623_ = this.page + 1 < pages;
        }
        final Button startButton = this.m_142416_(PhoneButton.builder(
            Component.m_237115_("screen.jalvoto_smartphones.phone.start_group_call"), button -> this.startCall())
            .bounds(this.phoneX + 55, this.phoneY + this.phoneHeight - 34, this.phoneWidth - 110, 23).build());
        // Disabled until two contacts are chosen, and while ClientCallState reports an active
        // call.
        startButton.f_93623_ = this.selected.size() >= 2 && !ClientCallState.active();
    }

    private List<PhoneSnapshot.Contact> contacts() {
        return ClientPhoneState.get().contacts();
    }

    private void toggle(final UUID phoneId) {
        // remove returns true for an id that is already chosen, which deselects it; otherwise the
        // id is added only while the set is below MAX_TARGETS, so a press past the cap does
        // nothing.
        if (!this.selected.remove(phoneId) && this.selected.size() < StartGroupPhoneCallPayload.MAX_TARGETS) {
            this.selected.add(phoneId);
        }
        this.status = Component.m_237119_();
        this.m_232761_();
    }

    private void changePage(final int direction) {
        this.page += direction;
        this.m_232761_();
    }

    private void startCall() {
        // Repeats the minimum-of-two rule that the button state already applies, and sets a
        // message instead of sending.
        if (this.selected.size() < 2) {
            this.status = Component.m_237115_("screen.jalvoto_smartphones.phone.group_call_minimum");
            return;
        }
        // The list is built in HashSet iteration order, so the participant order does not follow
        // the order of selection.
        PacketDistributor.sendToServer(new StartGroupPhoneCallPayload(this.selected.stream().toList()));
        // Switches to the call screen right after sending and passes it a new PhoneAppScreen.
        this.f_96541_.m_91152_(new PhoneCallScreen(new PhoneAppScreen()));
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, this.f_96547_, Component.m_237110_(
                "screen.jalvoto_smartphones.phone.choose_participants", this.selected.size()),
            this.phoneX + 14, this.phoneY + 51, this.secondaryTextColor(), false);
        if (this.contacts().isEmpty()) {
            PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.phone.no_contacts_to_call"),
                this.phoneX + this.phoneWidth / 2, this.phoneY + 112, this.phoneWidth - 30,
                2, this.secondaryTextColor());
        }
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, this.status,
                this.phoneX + this.phoneWidth / 2, this.phoneY + this.phoneHeight - 82, this.errorTextColor());
        }
    }
}
