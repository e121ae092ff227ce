/*
 * Builds a paged, searchable marketplace list from ClientPhoneState. filteredListings filters and
 * orders the listings by the search query and the current SortMode. m_7856_ shows four of them per
 * page as MarketplaceListingButton rows, with sort and page buttons. The instance fields query,
 * sortMode and page are read on each layout; m_86600_ and m_88315_ call m_232761_ when the search
 * text or the state's revision changes.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApps;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.MarketplaceListing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class MarketplaceScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 4;
    private TypingEditBox search;
    private String query = "";
    private SortMode sortMode = SortMode.RECENT;
    /**
     * Revision of ClientPhoneState that the current layout was built from; m_88315_ compares it
     * each frame.
     */
    private long observedRevision;
    private int page;

    public MarketplaceScreen() {
        super(Component.m_237115_("app.jalvoto_smartphones.marketplace"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recording the revision here keeps m_88315_ from calling m_232761_ again for data this
        // layout already shows.
        observedRevision = ClientPhoneState.revision();
        addBackButton();
        m_142416_(PhoneButton.builder(Component.m_237113_("+"), button -> f_96541_.m_91152_(new MarketplaceCreateScreen()))
                .bounds(phoneX + phoneWidth - 38, appBarButtonY(), 24, 20).build());
        search = new TypingEditBox(f_96547_, phoneX + 14, phoneY + 91, phoneWidth - 28, 21,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.search"));
        search.m_94199_(40);
        search.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.marketplace.search"));
        // The box is recreated on every layout, so it is seeded from query to keep the typed text.
        search.m_94144_(query);
        m_142416_(search);
        m_142416_(PhoneButton.builder(Component.m_237115_(sortMode.key), button -> {
            sortMode = sortMode.next();
            // Each mode changes which listings appear or their order, so the view returns to the
            // first page.
            page = 0;
            m_232761_();
        }).bounds(phoneX + 14, phoneY + 117, 105, 20).build());

        List<MarketplaceListing> listings = filteredListings();
        // Ceiling division with a floor of one: 9 listings give (9 + 3) / 4 = 3 pages, and 0
        // listings still give 1 page.
        int pages = Math.max(1, (listings.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps a page left over from a larger list; for example, page 5 with 3 pages becomes 2.
        page = Math.max(0, Math.min(page, pages - 1));
        int y = phoneY + 144;
        // The long cast keeps the offset multiplication out of int range; page 2 skips 8 listings
        // and shows up to four more.
        for (MarketplaceListing listing : listings.stream().skip((long) page * PAGE_SIZE).limit(PAGE_SIZE).toList()) {
            m_142416_(new MarketplaceListingButton(phoneX + 12, y, phoneWidth - 24, listing,
                    () -> f_96541_.m_91152_(new MarketplaceDetailScreen(listing.id()))));
            y += 47;
        }
        // f_93623_ on each arrow is true only when a page exists in that direction.
        if (pages > 1) {
            m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                page--;
                m_232761_();
            }).bounds(phoneX + 14, phoneY + phoneHeight - 27, 28, 18).build()).f_93623_ = page > 0;
            m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                page++;
                m_232761_();
            }).bounds(phoneX + phoneWidth - 42, phoneY + phoneHeight - 27, 28, 18).build()).f_93623_ = page + 1 < pages;
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // query is updated before m_232761_ so the recreated box is seeded with the new text, and
        // the page restarts at zero.
        if (search != null && !search.m_94155_().equals(query)) {
            query = search.m_94155_();
            page = 0;
            m_232761_();
            m_264313_(search);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A revision change rebuilds the list once, before this frame is drawn.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        int total = ClientPhoneState.get().marketplace().size();
        int visible = filteredListings().size();
        graphics.m_280509_(phoneX + 20, phoneY + 57, phoneX + 44, phoneY + 81, 0xFF211B17);
        graphics.m_280411_(SmartphoneApps.MARKETPLACE.icon(), phoneX + 24, phoneY + 61, 16, 16, 0, 0, 32, 32, 32, 32);
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.marketplace.welcome"),
                phoneX + 51, phoneY + 56, contentTextColor(), false);
        PhoneTextRenderer.drawClippedString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.marketplace.welcome_hint"),
                phoneX + 51, phoneY + 73, phoneWidth - 78, secondaryTextColor());
        String count = Component.m_237110_("screen.jalvoto_smartphones.marketplace.results", visible, total).getString();
        // The width is multiplied by the renderer's scale so the count ends 14 pixels inside the
        // phone's right edge.
        int countWidth = Math.round(f_96547_.m_92895_(count) * PhoneTextRenderer.scale());
        PhoneTextRenderer.drawString(graphics, f_96547_, count, phoneX + phoneWidth - 14 - countWidth,
                phoneY + 122, secondaryTextColor(), false);
        // A blank query picks the plain empty message, so MINE or SAVED with no matches also shows
        // it.
        if (visible == 0) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237115_(query.isBlank()
                    ? "screen.jalvoto_smartphones.marketplace.empty"
                    : "screen.jalvoto_smartphones.marketplace.no_results"), phoneX + phoneWidth / 2, phoneY + 193,
                    secondaryTextColor());
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_, Component.m_237115_(query.isBlank()
                    ? "screen.jalvoto_smartphones.marketplace.empty_hint"
                    : "screen.jalvoto_smartphones.marketplace.no_results_hint"), phoneX + phoneWidth / 2, phoneY + 212,
                    phoneWidth - 44, 2, secondaryTextColor());
        }
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        int left = phoneX + 12;
        int right = phoneX + phoneWidth - 12;
        fillPixelRounded(graphics, left, phoneY + 51, right, phoneY + 86, isDarkTheme() ? 0xFF352B24 : 0xFFFFE9D4);
        graphics.m_280509_(left, phoneY + 54, left + 4, phoneY + 83, 0xFFE08A4B);
    }

    private List<MarketplaceListing> filteredListings() {
        String needle = query.strip().toLowerCase(Locale.ROOT);
        // The result is copied into an ArrayList because Stream.toList returns an unmodifiable
        // list that sort would reject. MINE keeps the owner's listings and SAVED the saved ones.
        // The search matches the title, the item name or the shown seller name, so an anonymous
        // listing matches only the anonymous label.
        List<MarketplaceListing> result = new ArrayList<>(ClientPhoneState.get().marketplace().stream()
                .filter(listing -> sortMode != SortMode.MINE || listing.sellerId().equals(ClientPhoneState.ownerId()))
                .filter(listing -> sortMode != SortMode.SAVED || ClientPhoneState.marketplaceSaved(listing.id()))
                .filter(listing -> needle.isEmpty()
                        || listing.title().toLowerCase(Locale.ROOT).contains(needle)
                        || listing.itemName().toLowerCase(Locale.ROOT).contains(needle)
                        || MarketplaceSellerIdentity.displayName(listing).toLowerCase(Locale.ROOT).contains(needle))
                .toList());
        // LOWEST and HIGHEST order by price and break ties newest first; RECENT, MINE and SAVED
        // order newest first.
        Comparator<MarketplaceListing> comparator = switch (sortMode) {
            case LOWEST -> Comparator.comparingLong(MarketplaceListing::priceCents)
                    .thenComparing(Comparator.comparingLong(MarketplaceListing::createdAt).reversed());
            case HIGHEST -> Comparator.comparingLong(MarketplaceListing::priceCents).reversed()
                    .thenComparing(Comparator.comparingLong(MarketplaceListing::createdAt).reversed());
            case RECENT, MINE, SAVED -> Comparator.comparingLong(MarketplaceListing::createdAt).reversed();
        };
        // The id tie-break keeps the order the same across rebuilds when price and creation time
        // are equal.
        result.sort(comparator.thenComparing(MarketplaceListing::id));
        return result;
    }

    /**
     * Three overlapping fills step the corners. The top two rows are inset 3 pixels and the third
     * row 1 pixel, and the rows below span the full width. The bottom edge mirrors this.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }

    private enum SortMode {
        RECENT("screen.jalvoto_smartphones.marketplace.filter.recent"),
        LOWEST("screen.jalvoto_smartphones.marketplace.filter.lowest"),
        HIGHEST("screen.jalvoto_smartphones.marketplace.filter.highest"),
        MINE("screen.jalvoto_smartphones.marketplace.filter.mine"),
        SAVED("screen.jalvoto_smartphones.marketplace.filter.saved");

        private final String key;

        SortMode(String key) {
            this.key = key;
        }

        private SortMode next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }
}
