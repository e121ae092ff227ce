/*
 * Builds the contacts list screen: a selected contacts tab, a requests tab with a badge for the
 * pending-request count, a search box, a paged list of four contact rows, and an add button.
 * m_7856_ recomputes the filtered and sorted list from ClientPhoneState and adds the widgets for
 * the current page. Because query and page live in fields, they carry over each time the layout is
 * built again. m_86600_ calls m_232761_ when the search text changes, and m_88315_ calls it when
 * ClientPhoneState.revision() differs from the value recorded at the last layout. Selecting a row,
 * the requests tab or the add button opens a different screen.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ContactsScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 4;
    /**
     * Revision of ClientPhoneState recorded at the last layout, and a mismatch found while drawing
     * triggers m_232761_.
     */
    private long observedRevision;
    /**
     * Kept in a field so the search text is put back into the box created by each layout.
     */
    private String query = "";
    private int page;
    private ContactSearchBox searchInput;

    public ContactsScreen() {
        super(Component.m_237115_("app.jalvoto_smartphones.contacts"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The revision is recorded before any state is read below, so a later change that moves
        // the revision is caught on the next draw.
        observedRevision = ClientPhoneState.revision();
        addBackButton();

        // The tabs split the width minus 20 pixels of margin, and the second tab takes the
        // remainder so odd widths leave no gap, e.g. 181 gives tabs of 80 and 81.
        int tabWidth = (phoneWidth - 20) / 2;
        int requestCount = ClientPhoneState.get().contactRequests().size();
        // This tab is the selected one, so its action is empty, and ContactsTabButton also ignores
        // presses on a selected tab.
        m_142416_(new ContactsTabButton(phoneX + 10, phoneY + 46, tabWidth, true, 0,
                Component.m_237115_("screen.jalvoto_smartphones.contact.tab.contacts"), () -> {
        }));
        m_142416_(new ContactsTabButton(
                phoneX + 10 + tabWidth,
                phoneY + 46,
                phoneWidth - 20 - tabWidth,
                false,
                requestCount,
                Component.m_237115_("screen.jalvoto_smartphones.contact.tab.requests"),
                () -> f_96541_.m_91152_(new ContactRequestsScreen())
        ));

        searchInput = new ContactSearchBox(f_96547_, phoneX + 10, phoneY + 77, phoneWidth - 20, 23,
                Component.m_237115_("screen.jalvoto_smartphones.contact.search"));
        searchInput.m_94199_(48);
        // Restores the current query into the new box so the typed text survives the rebuild.
        searchInput.m_94144_(query);
        searchInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.contact.search_hint"));
        m_142416_(searchInput);

        List<PhoneSnapshot.Contact> contacts = filteredContacts();
        // Ceiling division with a minimum of one page: 0 contacts give 1 page, 4 give 1, and 5
        // give 2.
        int pages = Math.max(1, (contacts.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the page when the list has shrunk, so skip never passes the end, e.g. page 3 with
        // 2 pages becomes 1.
        page = Math.min(page, pages - 1);
        // The long cast makes the skip count be computed in long arithmetic instead of int.
        List<PhoneSnapshot.Contact> visible = contacts.stream().skip(page * (long) PAGE_SIZE).limit(PAGE_SIZE).toList();
        // Copied into a set so the favorite check for each row is a lookup rather than a list
        // scan.
        Set<UUID> favorites = Set.copyOf(ClientPhoneState.get().favoriteContacts());

        int y = phoneY + 120;
        for (PhoneSnapshot.Contact contact : visible) {
            boolean favorite = favorites.contains(contact.id());
            String displayName = ClientPhoneState.displayName(contact);
            m_142416_(new AgendaContactRowButton(
                    phoneX + 10,
                    y,
                    phoneWidth - 20,
                    contact,
                    displayName,
                    favorite,
                    () -> f_96541_.m_91152_(new ContactProfileScreen(contact))
            ));
            // Each row slot advances by 47 pixels from phoneY+120.
            y += 47;
        }

        // The paging arrows exist only when there is more than one page, and f_93623_ is false for
        // the back arrow on the first page and for the forward arrow on the last.
        if (pages > 1) {
            m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                        page--;
                        m_232761_();
                    })
                    .bounds(phoneX + 12, phoneY + phoneHeight - 36, 32, 20)
                    .build()).f_93623_ = page > 0;
            m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                        page++;
                        m_232761_();
                    })
                    .bounds(phoneX + 48, phoneY + phoneHeight - 36, 32, 20)
                    .build()).f_93623_ = page + 1 < pages;
        }

        boolean leftHanded = ClientPhoneState.get().settings().leftHanded();
        // In left-handed mode the add button moves to the left, to x+88 past the paging arrows
        // when they exist and to x+14 otherwise, while in right-handed mode it sits 48 pixels from
        // the right edge.
        int addButtonX = leftHanded
                ? phoneX + (pages > 1 ? 88 : 14)
                : phoneX + phoneWidth - 48;
        m_142416_(new ContactAddButton(addButtonX, phoneY + phoneHeight - 48,
                () -> f_96541_.m_91152_(new AddContactScreen())));
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Rebuild the list when the search text changes and keep typing focus in the box
        if (searchInput != null && !query.equals(searchInput.m_94155_())) {
            query = searchInput.m_94155_();
            // The page resets to 0 because the old page may not exist in the new results.
            page = 0;
            m_232761_();
            // After m_232761_, focus is set on whatever searchInput now holds so the user can keep
            // typing without clicking the box again.
            if (searchInput != null) {
                searchInput.m_93692_(true);
                m_7522_(searchInput);
            }
        }
    }

    private List<PhoneSnapshot.Contact> filteredContacts() {
        // Surrounding whitespace is ignored, and matching is case-insensitive using the root
        // locale.
        String search = query.strip().toLowerCase(Locale.ROOT);
        Set<UUID> favorites = Set.copyOf(ClientPhoneState.get().favoriteContacts());
        // Copied into a mutable list because removeIf and sort below both modify it.
        List<PhoneSnapshot.Contact> contacts = new ArrayList<>(ClientPhoneState.get().contacts());
        // A contact is kept when the search is empty or when its display name, name or username
        // contains the search as a substring, e.g. "ste" matches the username "Steve42".
        contacts.removeIf(contact -> !search.isEmpty()
                && !ClientPhoneState.displayName(contact).toLowerCase(Locale.ROOT).contains(search)
                && !contact.name().toLowerCase(Locale.ROOT).contains(search)
                && !contact.username().toLowerCase(Locale.ROOT).contains(search));
        // Favorites first, then alphabetically by display name
        contacts.sort(Comparator
                .comparing((PhoneSnapshot.Contact contact) -> !favorites.contains(contact.id()))
                .thenComparing(ClientPhoneState::displayName, String.CASE_INSENSITIVE_ORDER));
        return contacts;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Lays the screen out again before drawing when the shared state has changed, so stale
        // rows are not shown.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        renderContactSummary(graphics);
        // The empty-contacts message checks the full list, while the no-match message appears only
        // when contacts exist but none pass the filter.
        if (ClientPhoneState.get().contacts().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.contacts_empty"),
                    phoneX + phoneWidth / 2, phoneY + 151, isDarkTheme() ? 0xFFE1E6E3 : 0xFF536158);
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.contacts_empty_hint"),
                    phoneX + phoneWidth / 2, phoneY + 171, secondaryTextColor());
        } else if (filteredContacts().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.contact.search_empty"),
                    phoneX + phoneWidth / 2, phoneY + 151, secondaryTextColor());
        }
    }

    private void renderContactSummary(GuiGraphics graphics) {
        int color = secondaryTextColor();
        // The count reflects the current filter rather than the full contact list.
        int count = filteredContacts().size();
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.contact.saved"),
                phoneX + 14, phoneY + 106, color, false);

        // The singular key is used only for a count of exactly one, so zero uses the plural key.
        Component total = Component.m_237110_(
                count == 1
                        ? "screen.jalvoto_smartphones.contact.count_one"
                        : "screen.jalvoto_smartphones.contact.count_many",
                count
        );
        // The text width is multiplied by PhoneTextRenderer.scale() so the right-aligned count
        // ends 14 pixels from the phone edge at the scaled text size.
        int totalWidth = Math.round(f_96547_.m_92895_(total.getString()) * PhoneTextRenderer.scale());
        PhoneTextRenderer.drawString(graphics, f_96547_, total,
                phoneX + phoneWidth - 14 - totalWidth, phoneY + 106, color, false);
    }
}
