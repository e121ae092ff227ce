/*
 * Draws one marketplace listing as a 44px-high clickable row: item in a slot, title, a badge on
 * the player's own listing, seller avatar with name and item count, a heart when saved, compact
 * price, short publication date and an arrow. A click runs the supplied action. Ownership, saved
 * state and theme are read from ClientPhoneState on each draw, while the listing and its seller
 * identity are fixed when the button is created.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.MarketplaceListing;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class MarketplaceListingButton extends PhoneAbstractButton {
    /**
     * Day, month and time without the year, to fit the row.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM HH:mm")
            .withZone(ZoneId.systemDefault());

    private final MarketplaceListing listing;
    private final Runnable action;
    /**
     * Built once per button, so it follows the listing given at construction.
     */
    private final MarketplaceSellerIdentity sellerIdentity;

    MarketplaceListingButton(int x, int y, int width, MarketplaceListing listing, Runnable action) {
        super(x, y, width, 44, Component.m_237113_(listing.title()));
        this.listing = listing;
        this.action = action;
        this.sellerIdentity = new MarketplaceSellerIdentity(listing);
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        // Own listings get the badge and a narrower title.
        boolean mine = listing.sellerId().equals(ClientPhoneState.ownerId());
        boolean saved = ClientPhoneState.marketplaceSaved(listing.id());
        int background = m_198029_()
                ? (dark ? 0xFF3B332D : 0xFFFFF0E2)
                : (dark ? 0xFF292724 : 0xFFFAF6EF);
        fillPixelRounded(graphics, m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // 36px square slot behind the item, which is drawn at +14, +11 inside the row.
        graphics.m_280509_(m_252754_() + 4, m_252907_() + 4, m_252754_() + 40, m_252907_() + 40,
                dark ? 0xFF151310 : 0xFFE9E1D7);
        ItemStack item = listing.displayItem();
        if (!item.m_41619_()) {
            graphics.m_280480_(item, m_252754_() + 14, m_252907_() + 11);
            graphics.m_280370_(minecraft.f_91062_, item, m_252754_() + 14, m_252907_() + 11);
        }
        // A 3px orange bar on the left edge, kept between the rounded corners.
        if (m_198029_()) graphics.m_280509_(m_252754_(), m_252907_() + 3, m_252754_() + 3, m_252907_() + f_93619_ - 3, 0xFFE08A4B);

        int titleColor = dark ? 0xFFF6F1EB : 0xFF362B22;
        int secondary = dark ? 0xFFBDB4AA : 0xFF74675D;
        // The title reserves 112px for the badge and arrow on own listings, otherwise 64px.
        int titleWidth = f_93618_ - (mine ? 112 : 64);
        PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, listing.title(), m_252754_() + 46,
                m_252907_() + 4, titleWidth, titleColor);
        if (mine) {
            String label = Component.m_237115_("screen.jalvoto_smartphones.marketplace.your_listing").getString();
            int labelWidth = Math.round(minecraft.f_91062_.m_92895_(label) * PhoneTextRenderer.scale());
            // The badge is right-aligned to end 7px from the edge, with 5px of padding before the
            // text: for a 40px label it runs from width - 58 to width - 7, and the text starts at
            // width - 53.
            graphics.m_280509_(m_252754_() + f_93618_ - labelWidth - 18, m_252907_() + 3, m_252754_() + f_93618_ - 7, m_252907_() + 15,
                    0xFF6D4A2F);
            PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, label, m_252754_() + f_93618_ - labelWidth - 13,
                    m_252907_() + 5, 0xFFFFD0A4, false);
        }
        sellerIdentity.render(graphics, m_252754_() + 46, m_252907_() + 17, 9);
        String seller = MarketplaceSellerIdentity.displayName(listing) + " · " + listing.itemCount() + "×";
        // Seller text is 22px narrower when saved to clear the heart at width - 31.
        PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, seller, m_252754_() + 58, m_252907_() + 17,
                f_93618_ - (saved ? 96 : 74), secondary);
        if (saved) {
            MarketplaceFavoriteButton.renderHeart(graphics, m_252754_() + f_93618_ - 31, m_252907_() + 18, true, 0xFFFF835F);
        }
        // Always compact here, since the row has less room than the detail screen.
        String price = BankCurrency.formatCompact(listing.priceCents());
        String published = DATE.format(Instant.ofEpochMilli(listing.createdAt()));
        int publishedWidth = Math.round(minecraft.f_91062_.m_92895_(published) * PhoneTextRenderer.scale());
        // The date is right-aligned 15px from the edge; the price is clipped to end 8px before it,
        // but is never given less than 34.
        int publishedX = m_252754_() + f_93618_ - publishedWidth - 15;
        PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, price, m_252754_() + 46, m_252907_() + 32,
                Math.max(34, publishedX - m_252754_() - 54), 0xFFE08A4B);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, published, publishedX, m_252907_() + 32,
                secondary, false);
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, "›", m_252754_() + f_93618_ - 7,
                m_252907_() + 15, dark ? 0xFFE9DDD3 : 0xFF7A5A42);
    }

    // Fills a rectangle whose corners are cut off in a stepped, pixel-art style.
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        // For a 44px row the stepped edges use rows 0 to 2 and 41 to 43; rows 3 to 40 fill the
        // full width.
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
