/*
 * Lets the player look up another player by name or #ID and then send that player a contact
 * request, with both steps answered by the server later. search and sendRequest each send one
 * payload and raise a waiting flag. Replies land in ClientPhoneState, and the drawing method
 * notices them by comparing the state's search and add revision counters with the values this
 * screen last saw. A new search reply sets foundContact, which decides whether m_7856_ adds the
 * result button and whether the result caption and hint are drawn.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.AddContactPayload;
import com.jalvoto.smartphones.network.payload.SearchContactPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/** Search for a contact by name or #ID, then send a contact request. */
public final class AddContactScreen extends PhoneScreen {
    /**
     * Revision counters as last seen; m_7856_ seeds them from the current state so replies that
     * arrived before the screen opened are not taken as answers to this screen's requests.
     */
    private long observedSearchRevision;
    private long observedAddRevision;
    /**
     * Set while a payload is in flight and cleared when the matching revision moves; while set,
     * search or sendRequest returns at once, so repeated clicks or Enter presses send nothing
     * more.
     */
    private boolean waitingForSearch;
    private boolean waitingForRequest;
    /**
     * Message drawn near the bottom of the phone; an empty component draws nothing.
     */
    private Component status = Component.m_237119_();
    /**
     * Last submitted query, kept across m_7856_ calls so the text box is refilled with it.
     */
    private String query = "";
    private EditBox searchInput;
    private PhoneSnapshot.Contact foundContact;

    public AddContactScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.add_contact"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedSearchRevision = ClientPhoneState.contactSearchRevision();
        observedAddRevision = ClientPhoneState.contactAddRevision();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new ContactsScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());

        searchInput = new EditBox(f_96547_, phoneX + 12, phoneY + 74,
                phoneWidth - 94, 22,
                Component.m_237115_("screen.jalvoto_smartphones.contact.lookup"));
        searchInput.m_94199_(17);
        // Accepts an optional leading # followed by letters, digits and underscores: "#abc_1" and
        // "Steve" pass, while "a#b" and "ab-c" are refused.
        searchInput.m_94153_(value -> value.isEmpty() || value.matches("#?[A-Za-z0-9_]*"));
        searchInput.m_94144_(query);
        searchInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.contact.lookup_hint"));
        m_142416_(searchInput);
        m_142416_(PhoneButton.builder(
                        Component.m_237115_("screen.jalvoto_smartphones.contact.search_button"),
                        button -> search())
                .bounds(phoneX + phoneWidth - 76, phoneY + 74, 64, 22)
                .build());

        // The result button exists only while a contact was found, and clicking it sends the
        // request for that contact.
        if (foundContact != null) {
            m_142416_(new ContactSearchResultButton(phoneX + 12, phoneY + 133,
                    phoneWidth - 24, foundContact, this::sendRequest));
        }
    }

    private void search() {
        if (waitingForSearch || searchInput == null) {
            return;
        }
        // Whitespace is stripped, and a blank query sends nothing and leaves the waiting flag
        // unset.
        query = searchInput.m_94155_().strip();
        if (query.isEmpty()) {
            return;
        }
        waitingForSearch = true;
        // Clearing the old result first hides the previous contact while the new search runs.
        foundContact = null;
        status = Component.m_237115_("screen.jalvoto_smartphones.contact.searching");
        PacketDistributor.sendToServer(new SearchContactPayload(query));
    }

    private void sendRequest() {
        if (waitingForRequest || foundContact == null) {
            return;
        }
        waitingForRequest = true;
        status = Component.m_237115_("screen.jalvoto_smartphones.contact.sending_request");
        // Only the found contact's id is sent; the answer comes back through the add revision.
        PacketDistributor.sendToServer(new AddContactPayload(foundContact.id()));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter while the search field is focused starts a search
        if (keyCode == GLFW.GLFW_KEY_ENTER
                || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter is consumed only while the search field holds focus; otherwise the key goes to
            // the parent screen's handling.
            if (searchInput != null && searchInput.m_93696_()) {
                search();
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A changed search revision means a reply arrived, so the flag is cleared and the result
        // adopted before anything is drawn. Result "found" leaves the status empty; any other
        // result becomes the key "screen.jalvoto_smartphones.contact.result." plus that result.
        if (observedSearchRevision != ClientPhoneState.contactSearchRevision()) {
            observedSearchRevision = ClientPhoneState.contactSearchRevision();
            waitingForSearch = false;
            String result = ClientPhoneState.contactSearchStatus();
            foundContact = ClientPhoneState.contactSearchResult();
            status = result.equals("found")
                    ? Component.m_237119_()
                    : Component.m_237115_("screen.jalvoto_smartphones.contact.result." + result);
            m_232761_();
        }
        if (observedAddRevision != ClientPhoneState.contactAddRevision()) {
            observedAddRevision = ClientPhoneState.contactAddRevision();
            waitingForRequest = false;
            // The add result is turned into a key the same way; for example "request_sent" gives
            // "screen.jalvoto_smartphones.contact.result.request_sent".
            status = Component.m_237115_("screen.jalvoto_smartphones.contact.result."
                    + ClientPhoneState.contactAddResult());
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.contact.lookup_help"),
                phoneX + phoneWidth / 2, phoneY + 54, secondaryTextColor());

        if (foundContact != null) {
            PhoneTextRenderer.drawString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.contact.search_result"),
                    phoneX + 13, phoneY + 114,
                    isDarkTheme() ? 0xFFE3E8E5 : 0xFF33483D, false);
            drawCenteredWrapped(graphics,
                    Component.m_237115_("screen.jalvoto_smartphones.contact.request_hint"),
                    phoneY + 205, secondaryTextColor());
        }
        if (!status.getString().isEmpty()) {
            // The color follows the last add result only: success color while it is
            // "request_sent", warning color for every other value, whichever message status
            // currently holds.
            int color = ClientPhoneState.contactAddResult().equals("request_sent")
                    ? successTextColor() : warningTextColor();
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + phoneHeight - 26, color);
        }
    }

    private void drawCenteredWrapped(GuiGraphics graphics, Component text, int y, int color) {
        int lineY = y;
        for (FormattedCharSequence line
                : f_96547_.m_92923_(text, PhoneTextRenderer.availableWidth(phoneWidth - 30))) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, line,
                    phoneX + phoneWidth / 2, lineY, color);
            // Line step is 11 scaled and rounded, but at least 10: scale 0.8 gives round(8.8) = 9,
            // raised to 10, and scale 1.5 gives 17.
            lineY += Math.max(10, Math.round(11.0F * PhoneTextRenderer.scale()));
        }
    }
}
