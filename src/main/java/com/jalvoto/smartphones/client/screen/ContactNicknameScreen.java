/*
 * Nickname editor for one contact. Init builds a back button to the profile screen it came from, a
 * text box prefilled with the stored nickname, and save and remove buttons that both end in
 * save(). save() records ClientPhoneState.revision() and sends a SetContactNicknamePayload. On the
 * first frame in which the revision differs, this screen is replaced by a fresh
 * ContactProfileScreen built from the current contact list, not by the old one.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.SetContactNicknamePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ContactNicknameScreen extends PhoneScreen {
    private final PhoneSnapshot.Contact contact;
    private final ContactProfileScreen previous;
    private TypingEditBox nickname;
    /**
     * -1 means nothing has been sent; otherwise it holds the revision seen at the moment of
     * sending.
     */
    private long sentRevision = -1L;

    ContactNicknameScreen(PhoneSnapshot.Contact contact, ContactProfileScreen previous) {
        super(Component.m_237115_("screen.jalvoto_smartphones.contact.nickname"));
        this.contact = contact;
        this.previous = previous;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(previous))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        nickname = new TypingEditBox(f_96547_, phoneX + 24, phoneY + 102, phoneWidth - 48, 22,
                Component.m_237115_("screen.jalvoto_smartphones.contact.nickname_hint"));
        nickname.m_94199_(24);
        nickname.m_94144_(ClientPhoneState.get().contactNickname(contact.id()));
        nickname.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.contact.nickname_hint"));
        m_142416_(nickname);
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.contact.nickname_save"),
                button -> save())
                .bounds(phoneX + 34, phoneY + 142, phoneWidth - 68, 24).build());
        // Remove empties the box and then goes through the same save path, so it sends an empty
        // nickname.
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.contact.nickname_remove"),
                button -> { nickname.m_94144_(""); save(); })
                .bounds(phoneX + 34, phoneY + 174, phoneWidth - 68, 24).build());
        m_264313_(nickname);
    }

    private void save() {
        sentRevision = ClientPhoneState.revision();
        // Leading and trailing whitespace is stripped, so a box holding only spaces sends an empty
        // name, the same as remove.
        PacketDistributor.sendToServer(new SetContactNicknamePayload(contact.id(), nickname.m_94155_().strip()));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Any revision change after sending triggers the switch, not only one caused by this save;
        // the contact is found by id, and the old snapshot is used if it is no longer listed.
        if (sentRevision >= 0L && sentRevision != ClientPhoneState.revision()) {
            PhoneSnapshot.Contact current = ClientPhoneState.get().contacts().stream()
                    .filter(value -> value.id().equals(contact.id()))
                    .findFirst()
                    .orElse(contact);
            f_96541_.m_91152_(new ContactProfileScreen(current));
            return;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.contact.nickname_explanation"),
                phoneX + phoneWidth / 2, phoneY + 66, phoneWidth - 26, contentTextColor());
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.contact.real_name", contact.name()),
                phoneX + phoneWidth / 2, phoneY + 82, secondaryTextColor());
    }
}
