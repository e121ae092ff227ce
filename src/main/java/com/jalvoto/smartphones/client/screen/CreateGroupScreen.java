/*
 * Collects a group name and up to 15 contacts, sends a CreateGroupPayload, then waits for the
 * server's reply to show up in ClientPhoneState. The revision recorded at init is compared on each
 * paint, and a change signals a new result. The result "created" opens GroupConversationScreen for
 * the group matching createdGroupId; any other result re-enables the create button and shows a
 * translated message. waitingForServer blocks further sends from the time of submitting until a
 * result other than "created" arrives.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.CreateGroupPayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class CreateGroupScreen extends PhoneScreen {
    private final Set<UUID> selectedMembers = new HashSet<>();
    private EditBox nameInput;
    private Button createButton;
    private Component status = Component.m_237119_();
    private long observedCreateRevision;
    private boolean waitingForServer;

    public CreateGroupScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.new_group"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recording the current revision means only results that arrive after this point are
        // treated as replies.
        observedCreateRevision = ClientPhoneState.groupCreateRevision();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(new NewConversationScreen()))
            .bounds(phoneX + 10, appBarButtonY(), 24, 20)
            .build());
        nameInput = new EditBox(f_96547_, phoneX + 14, phoneY + 65, phoneWidth - 28, 20,
            Component.m_237115_("screen.jalvoto_smartphones.group_name"));
        nameInput.m_94199_(24);
        nameInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.group_name_hint"));
        m_142416_(nameInput);
        var y = phoneY + 108;
        var count = 0;
        for (final PhoneSnapshot.Contact contact : ClientPhoneState.get().contacts()) {
            // Only the first five contacts get a toggle, placed 40 px apart from phoneY + 108; the
            // sixth check ends the loop.
            if (count++ >= 5) {
                break;
            }
            m_142416_(new GroupMemberToggleButton(phoneX + 14, y, phoneWidth - 28,
                contact, () -> selectedMembers.contains(contact.id()), () -> toggle(contact.id())));
            y += 40;
        }
        createButton = m_142416_(PhoneButton.builder(Component.m_237115_(
            "screen.jalvoto_smartphones.create_group"), button -> createGroup())
            .bounds(phoneX + 42, phoneY + phoneHeight - 35, phoneWidth - 84, 24)
            .build());
        m_264313_(nameInput);
    }

    private void toggle(final UUID playerId) {
        // remove returning true means the contact was selected and is now deselected; otherwise
        // the contact is added only while fewer than 15 are selected.
        if (!selectedMembers.remove(playerId) && selectedMembers.size() < 15) {
            selectedMembers.add(playerId);
        }
    }

    private void createGroup() {
        if (waitingForServer) {
            return;
        }
        // A name that is empty after strip, for example only spaces, is rejected locally and
        // nothing is sent.
        final var name = nameInput.m_94155_().strip();
        if (name.isEmpty()) {
            status = Component.m_237115_("screen.jalvoto_smartphones.group.result.invalid_name");
            return;
        }
        waitingForServer = true;
        createButton.f_93623_ = false;
        status = Component.m_237115_("screen.jalvoto_smartphones.group.creating");
        // The members go out as a list in HashSet iteration order, which is not the order of
        // selection.
        PacketDistributor.sendToServer(new CreateGroupPayload(name, selectedMembers.stream().toList()));
    }

    @Override
    public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers) {
        // Enter and keypad Enter submit only while the name box has focus.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && nameInput != null && nameInput.m_93696_()) {
            createGroup();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // The reply is checked before painting, so a screen change can happen before anything is
        // drawn.
        if (observedCreateRevision != ClientPhoneState.groupCreateRevision()) {
            observedCreateRevision = ClientPhoneState.groupCreateRevision();
            final var result = ClientPhoneState.groupCreateResult();
            if (result.equals("created")) {
                final var group = ClientPhoneState.get().groups().stream()
                    .filter(candidate -> candidate.id().equals(ClientPhoneState.createdGroupId()))
                    .findFirst().orElse(null);
                if (group != null) {
                    f_96541_.m_91152_(new GroupConversationScreen(group));
                    // Returning skips painting, because this screen has just been replaced.
                    return;
                }
            } else {
                waitingForServer = false;
                if (createButton != null) {
                    createButton.f_93623_ = true;
                }
                // Any other result becomes a key suffix. "invalid_name" maps to
                // screen.jalvoto_smartphones.group.result.invalid_name.
                status = Component.m_237115_("screen.jalvoto_smartphones.group.result." + result);
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, f_96547_,
            Component.m_237115_("screen.jalvoto_smartphones.group_name"),
            phoneX + 14, phoneY + 51, contentTextColor(), false);
        // The count adds one for the creator, so the 15 selectable members plus the creator show
        // against 16.
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237110_(
            "screen.jalvoto_smartphones.group_members", selectedMembers.size() + 1, 16),
            phoneX + 14, phoneY + 92, secondaryTextColor(), false);
        if (ClientPhoneState.get().contacts().isEmpty()) {
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.group_you_included"),
                phoneX + phoneWidth / 2, phoneY + 128, phoneWidth - 32, 2, secondaryTextColor());
        }
        if (!status.getString().isEmpty()) {
            // The status uses the success colour while a send is pending (the "creating" message)
            // and the error colour otherwise.
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                phoneX + phoneWidth / 2, phoneY + phoneHeight - 50,
                waitingForServer ? successTextColor() : errorTextColor());
        }
    }
}
