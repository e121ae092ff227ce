/*
 * Shows one marketplace listing, found by id in ClientPhoneState's marketplace list, with an offer
 * card, a seller row, a paged description and action buttons. m_7856_ builds the buttons from the
 * current listing: a back button always, and, if the listing exists, a save toggle, page arrows
 * when the description spans more than one page, and either chats and delete for the player's own
 * listing or chat and buy for anyone else's. m_86600_ polls two ClientPhoneState revision counters
 * and reacts to server results or data changes by returning to MarketplaceScreen or calling
 * m_232761_. m_88315_ and m_280273_ draw text and the panels behind it at fixed offsets from
 * phoneX and phoneY, and the listing is looked up again on every frame.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.MarketplaceListing;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.DeleteMarketplaceListingPayload;
import com.jalvoto.smartphones.network.payload.SetMarketplaceListingSavedPayload;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class MarketplaceDetailScreen extends PhoneScreen {
    /**
     * Lines per description page; descriptionPages and the slice drawn in m_88315_ both depend on
     * it.
     */
    private static final int DESCRIPTION_LINES = 5;
    /**
     * Full date and time for the publication line, rendered in the system default time zone.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
            .withZone(ZoneId.systemDefault());

    private final UUID listingId;
    /**
     * Rebuilt only when the listing's seller differs from avatarSeller, so repeated m_7856_ calls
     * keep the same instance.
     */
    private MarketplaceSellerIdentity sellerIdentity;
    private UUID avatarSeller;
    /**
     * Zero-based page index, clamped in m_7856_ to the current page count.
     */
    private int descriptionPage;
    /**
     * True from a delete request until a result for this listing arrives; it disables the delete
     * button and switches its label.
     */
    private boolean deleting;
    /**
     * Whenever this has text it is drawn in place of the publication date.
     */
    private Component status = Component.m_237119_();
    /**
     * Last ClientPhoneState.revision() handled; a different value means listing data may have
     * changed.
     */
    private long observedRevision;
    /**
     * Set at construction so a result that already existed when the screen opened is not handled
     * as new.
     */
    private long observedActionRevision = ClientPhoneState.marketplaceActionRevision();

    public MarketplaceDetailScreen(UUID listingId) {
        super(Component.m_237115_("screen.jalvoto_smartphones.marketplace.listing"));
        this.listingId = listingId;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recorded before reading the listing, so any change after this point is picked up by
        // m_86600_.
        observedRevision = ClientPhoneState.revision();
        MarketplaceListing listing = listing();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new MarketplaceScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());
        // A missing listing gets only the back button, and m_88315_ draws a not-found message
        // instead.
        if (listing == null) return;
        // The saved flag is captured when the buttons are built; a click sends its opposite, and
        // the heart only changes once the buttons are built again.
        boolean saved = ClientPhoneState.marketplaceSaved(listingId);
        m_142416_(new MarketplaceFavoriteButton(phoneX + phoneWidth - 38, appBarButtonY(),
                saved, () -> PacketDistributor.sendToServer(new SetMarketplaceListingSavedPayload(listingId, !saved))));
        // avatarSeller starts null, so the first pass always creates the identity.
        if (!listing.sellerId().equals(avatarSeller)) {
            avatarSeller = listing.sellerId();
            sellerIdentity = new MarketplaceSellerIdentity(listing);
        }

        int pages = descriptionPages(listing);
        // Keeps the page valid after the description shrinks: with pages now 2 and descriptionPage
        // 3, it becomes 1. pages is at least 1, so the result is never negative.
        descriptionPage = Math.min(descriptionPage, pages - 1);
        // Each arrow changes descriptionPage and then calls m_232761_, so the f_93623_ flags below
        // are recomputed for the new page.
        if (pages > 1) {
            PhoneButton previous = m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                            button -> { descriptionPage--; m_232761_(); })
                    .bounds(phoneX + 18, phoneY + 278, 26, 17).build());
            previous.f_93623_ = descriptionPage > 0;
            PhoneButton next = m_142416_(PhoneButton.builder(Component.m_237113_("›"),
                            button -> { descriptionPage++; m_232761_(); })
                    .bounds(phoneX + phoneWidth - 44, phoneY + 278, 26, 17).build());
            // With 3 pages, this is true only on pages 0 and 1.
            next.f_93623_ = descriptionPage + 1 < pages;
        }
        if (listing.sellerId().equals(ClientPhoneState.ownerId())) {
            // Two buttons share the row with a 5px gap: for phoneWidth 200 the width is 78, the
            // first spans x+18 to x+96 and the second x+101 to x+179.
            int width = (phoneWidth - 43) / 2;
            // Counts the chats held in ClientPhoneState for this listing; the count appears in the
            // button label.
            int chatCount = (int) ClientPhoneState.get().marketplaceChats().stream()
                    .filter(chat -> chat.listingId().equals(listingId))
                    .count();
            m_142416_(PhoneButton.builder(
                            Component.m_237110_("screen.jalvoto_smartphones.marketplace.chats_count", chatCount),
                            button -> f_96541_.m_91152_(new MarketplaceChatListScreen(listingId)))
                    .bounds(phoneX + 18, phoneY + 321, width, 23).build());
            PhoneButton delete = m_142416_(PhoneButton.builder(
                            Component.m_237115_(deleting
                                    ? "screen.jalvoto_smartphones.marketplace.deleting_short"
                                    : "screen.jalvoto_smartphones.marketplace.delete_short"),
                            button -> deleteListing())
                    .bounds(phoneX + 23 + width, phoneY + 321, width, 23).build());
            delete.f_93623_ = !deleting;
        } else {
            // Other players get a chat button and a buy button, which passes the listing object
            // read when the buttons were built.
            m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat"),
                            button -> f_96541_.m_91152_(new MarketplaceChatScreen(listingId, ClientPhoneState.ownerId())))
                    .bounds(phoneX + 18, phoneY + 321, (phoneWidth - 43) / 2, 23).build());
            m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.marketplace.buy"),
                            button -> f_96541_.m_91152_(new MarketplacePurchaseScreen(listing)))
                    .bounds(phoneX + 23 + (phoneWidth - 43) / 2, phoneY + 321, (phoneWidth - 43) / 2, 23).build());
        }
    }

    private void deleteListing() {
        // Ignores repeat clicks while a request is pending, so only one delete payload is sent per
        // request.
        if (deleting) return;
        deleting = true;
        PacketDistributor.sendToServer(new DeleteMarketplaceListingPayload(listingId));
        // Called so the delete button is recreated with the pending label and disabled.
        m_232761_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Handles a new action result only if ClientPhoneState says it concerns this listing.
        if (observedActionRevision != ClientPhoneState.marketplaceActionRevision()) {
            observedActionRevision = ClientPhoneState.marketplaceActionRevision();
            if (listingId.equals(ClientPhoneState.marketplaceListingId())) {
                String result = ClientPhoneState.marketplaceActionResult();
                // A successful delete leaves the screen; the return skips the revision check
                // below.
                if (result.equals("deleted")) {
                    f_96541_.m_91152_(new MarketplaceScreen());
                    return;
                }
                deleting = false;
                status = Component.m_237115_("screen.jalvoto_smartphones.marketplace.result." + result);
                m_232761_();
            }
        }
        // General data change: leave if the listing is gone, otherwise rebuild so the buttons,
        // saved state and chat count match the new data.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            if (listing() == null) f_96541_.m_91152_(new MarketplaceScreen());
            else m_232761_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Read before drawing because it becomes null once the listing is removed.
        MarketplaceListing listing = listing();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        if (listing == null) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.marketplace.result.not_found"),
                    phoneX + phoneWidth / 2, phoneY + 150, errorTextColor());
            return;
        }

        int left = phoneX + 18;
        int offerContentLeft = left + 10;
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.offer"), offerContentLeft, phoneY + 57,
                0xFFE08A4B, false);
        List<FormattedCharSequence> titleLines = f_96547_.m_92923_(Component.m_237113_(listing.title()),
                PhoneTextRenderer.availableWidth(phoneWidth - 102));
        for (int index = 0; index < Math.min(2, titleLines.size()); index++) {
            PhoneTextRenderer.drawString(graphics, f_96547_, titleLines.get(index), offerContentLeft,
                    phoneY + 76 + index * 10, contentTextColor(), false);
        }
        String price = BankCurrency.format(listing.priceCents());
        // Falls back to the compact format when the full price, scaled by
        // PhoneTextRenderer.scale(), is wider than phoneWidth - 36.
        if (Math.round(f_96547_.m_92895_(price) * PhoneTextRenderer.scale()) > phoneWidth - 36) {
            price = BankCurrency.formatCompact(listing.priceCents());
        }
        PhoneTextRenderer.drawString(graphics, f_96547_, price, offerContentLeft, phoneY + 106,
                isDarkTheme() ? 0xFFFFB071 : 0xFFAD5624, false);
        ItemStack item = listing.displayItem();
        if (!item.m_41619_()) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(phoneX + phoneWidth - 58, phoneY + 72, 0.0F);
            graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
            graphics.m_280480_(item, 0, 0);
            graphics.m_280168_().m_85849_();
            graphics.m_280370_(f_96547_, item, phoneX + phoneWidth - 50, phoneY + 93);
        }

        // Null only if the listing was absent at the last m_7856_ call.
        if (sellerIdentity != null) sellerIdentity.render(graphics, left + 6, phoneY + 139, 32);
        // Online requires a non-anonymous listing and non-null results from both lookups on
        // f_96541_; anonymous listings show neither online nor offline.
        boolean serverNearby = !listing.anonymous() && f_96541_.m_91403_() != null
                && f_96541_.m_91403_().m_104949_(listing.sellerId()) != null;
        Component presence = Component.m_237115_(listing.anonymous()
                ? "screen.jalvoto_smartphones.marketplace.anonymous.private"
                : serverNearby
                ? "screen.jalvoto_smartphones.marketplace.online"
                : "screen.jalvoto_smartphones.marketplace.offline");
        // The presence text is right-aligned at phoneX + phoneWidth - 23, with a 5px square dot
        // 4px to its left, coloured green, orange or grey to match the text.
        int presenceWidth = Math.round(f_96547_.m_92852_(presence) * PhoneTextRenderer.scale());
        int presenceX = phoneX + phoneWidth - 23 - presenceWidth;
        graphics.m_280509_(presenceX - 9, phoneY + 138, presenceX - 4, phoneY + 143,
                serverNearby ? 0xFF59C978 : listing.anonymous() ? 0xFFE08A4B : 0xFF7E807E);
        PhoneTextRenderer.drawString(graphics, f_96547_, presence, presenceX, phoneY + 136,
                serverNearby ? successTextColor() : listing.anonymous() ? 0xFFE08A4B : secondaryTextColor(), false);
        // The seller name is clipped to stop short of the presence text, but is never given less
        // than 32.
        PhoneTextRenderer.drawClippedString(graphics, f_96547_, MarketplaceSellerIdentity.displayName(listing),
                left + 47, phoneY + 139, Math.max(32, presenceX - left - 60), contentTextColor());
        PhoneTextRenderer.drawClippedString(graphics, f_96547_,
                Component.m_237113_(listing.itemCount() + "× " + listing.itemName()), left + 47, phoneY + 158,
                phoneWidth - 82, secondaryTextColor());

        Component descriptionLabel = Component.m_237115_("screen.jalvoto_smartphones.marketplace.description");
        // Unit price appears only for multi-item listings, right-aligned; the label is clipped to
        // end 8px before it, with at least 40 of width.
        if (listing.itemCount() > 1) {
            String unitPrice = Component.m_237110_("screen.jalvoto_smartphones.marketplace.unit_price",
                    BankCurrency.format(listing.unitPriceCents())).getString();
            int unitWidth = Math.round(f_96547_.m_92895_(unitPrice) * PhoneTextRenderer.scale());
            int unitX = phoneX + phoneWidth - 18 - unitWidth;
            PhoneTextRenderer.drawClippedString(graphics, f_96547_, descriptionLabel, left, phoneY + 190,
                    Math.max(40, unitX - left - 8), contentTextColor());
            PhoneTextRenderer.drawString(graphics, f_96547_, unitPrice, unitX, phoneY + 190, 0xFFE08A4B, false);
        } else {
            PhoneTextRenderer.drawString(graphics, f_96547_, descriptionLabel, left, phoneY + 190, contentTextColor(), false);
        }
        List<FormattedCharSequence> lines = descriptionLines(listing);
        int start = descriptionPage * DESCRIPTION_LINES;
        for (int index = start; index < Math.min(lines.size(), start + DESCRIPTION_LINES); index++) {
            PhoneTextRenderer.drawString(graphics, f_96547_, lines.get(index), left + 6,
                    phoneY + 215 + (index - start) * 11, secondaryTextColor(), false);
        }
        int pages = descriptionPages(listing);
        if (pages > 1) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, descriptionPage + 1 + " / " + pages,
                    phoneX + phoneWidth / 2, phoneY + 281, secondaryTextColor());
        }
        if (status.getString().isEmpty()) {
            String published = Component.m_237110_("screen.jalvoto_smartphones.marketplace.published",
                    DATE.format(Instant.ofEpochMilli(listing.createdAt()))).getString();
            PhoneTextRenderer.drawClippedString(graphics, f_96547_, published, left, phoneY + 302, phoneWidth - 36,
                    secondaryTextColor());
        } else {
            PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_, status, phoneX + phoneWidth / 2,
                    phoneY + 302, phoneWidth - 40, errorTextColor());
        }
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        // Three rounded panels line up with the text offsets in m_88315_: offer card, seller row
        // and description box.
        int left = phoneX + 14;
        int right = phoneX + phoneWidth - 14;
        fillPixelRounded(graphics, left, phoneY + 51, right, phoneY + 126,
                isDarkTheme() ? 0xFF352B24 : 0xFFFFE9D4);
        // Orange accent strip along the offer card's left edge.
        graphics.m_280509_(left, phoneY + 54, left + 4, phoneY + 123, 0xFFE08A4B);
        // Backdrop behind the double-size item drawn in m_88315_.
        graphics.m_280509_(right - 64, phoneY + 60, right - 9, phoneY + 119,
                isDarkTheme() ? 0xFF201B18 : 0xFFF4D8BD);
        fillPixelRounded(graphics, left, phoneY + 132, right, phoneY + 181,
                isDarkTheme() ? 0xFF292724 : 0xFFF7F2EA);
        fillPixelRounded(graphics, left, phoneY + 207, right, phoneY + 295,
                isDarkTheme() ? 0xFF242321 : 0xFFFFFBF5);
    }

    private MarketplaceListing listing() {
        // Linear search of the client's listings that returns null once the listing is gone; it
        // runs on every frame, build and data change.
        return ClientPhoneState.get().marketplace().stream()
                .filter(value -> value.id().equals(listingId))
                .findFirst()
                .orElse(null);
    }

    private List<FormattedCharSequence> descriptionLines(MarketplaceListing listing) {
        // Wraps the description to the width left after margins; it is recomputed on each call, so
        // page counts follow the current phoneWidth.
        return f_96547_.m_92923_(Component.m_237113_(listing.description()),
                PhoneTextRenderer.availableWidth(phoneWidth - 48));
    }

    private int descriptionPages(MarketplaceListing listing) {
        // Ceiling division with a floor of one: 12 lines give (12 + 4) / 5 = 3 pages, and an empty
        // description still gives 1.
        return Math.max(1, (descriptionLines(listing).size() + DESCRIPTION_LINES - 1) / DESCRIPTION_LINES);
    }

    // Fills a rectangle whose corners are cut off in a stepped, pixel-art style.
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        // The overlapping rectangles make the first two rows start 3px in, the third row 1px in
        // and the rest full width, mirrored at the bottom and right.
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
