/*
 * Shows a button for creating a group and up to five rows of unblocked contacts. Each row opens a
 * ConversationScreen for that contact, and a back button returns to MessagesScreen. The rows are
 * built once in m_7856_, which saves ClientPhoneState.revision(). When m_88315_ sees a different
 * revision, it calls m_232761_ before drawing, so the rows follow changes to the contact and block
 * lists. The empty-state text is worked out separately on each frame.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class NewConversationScreen extends PhoneScreen {
   /**
    * Revision of ClientPhoneState seen at the last build. It is compared on each frame to detect
    * new state.
    */
   private long observedRevision;

   public NewConversationScreen() {
      super(Component.m_237115_("screen.jalvoto_smartphones.new_conversation"));
   }

   @Override
   protected void m_7856_() {
      super.m_7856_();
      this.observedRevision = ClientPhoneState.revision();
      this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(new MessagesScreen()))
              .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20).build());
      this.m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.new_group"), button ->
              this.f_96541_.m_91152_(new CreateGroupScreen()))
              .bounds(this.phoneX + 14, this.phoneY + 50, this.phoneWidth - 28, 28).build());
      int y = this.phoneY + 86;
      int count = 0;
      for (PhoneSnapshot.Contact contact : ClientPhoneState.get().contacts()) {
         if (ClientPhoneState.get().blockedPlayers().contains(contact.id())) {
            continue;
         }
         // Only unblocked contacts reach this check, so count tallies shown rows. The
         // post-increment lets five rows through and breaks on the sixth unblocked contact. Rows
         // land at offsets 86, 130, 174, 218 and 262.
         if (count++ >= 5) {
            break;
         }
         this.m_142416_(new ContactRowButton(this.phoneX + 10, y, this.phoneWidth - 20, contact,
                 PresenceUi.label(contact.status()), true, Component.m_237113_("›"),
                 () -> this.f_96541_.m_91152_(new ConversationScreen(contact))));
         y += 44;
      }
   }

   @Override
   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      if (this.observedRevision != ClientPhoneState.revision()) {
         // The revision is stored before the rebuild, so a single change triggers exactly one
         // rebuild.
         this.observedRevision = ClientPhoneState.revision();
         this.m_232761_();
      }
      super.m_88315_(graphics, mouseX, mouseY, partialTick);
      this.renderHeader(graphics);
      // Uses the same blocked filter as the row loop. The message therefore appears exactly when
      // no row was added: either there are no contacts or all of them are blocked.
      boolean hasAvailableContact = ClientPhoneState.get().contacts().stream()
              .anyMatch(contact -> !ClientPhoneState.get().blockedPlayers().contains(contact.id()));
      if (!hasAvailableContact) {
         PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                 Component.m_237115_("screen.jalvoto_smartphones.new_conversation_empty"),
                 this.phoneX + this.phoneWidth / 2, this.phoneY + 128, this.secondaryTextColor());
      }
   }
}
