/*
 * Decides how a listing's seller is shown: either a player avatar and name, or, for anonymous
 * listings, a two-layer texture and a localized anonymous name.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.data.MarketplaceListing;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class MarketplaceSellerIdentity {
    private final MarketplaceListing listing;
    private final PlayerAvatar playerAvatar;

    MarketplaceSellerIdentity(MarketplaceListing listing) {
        this.listing = listing;
        // No avatar is built for anonymous listings; render takes the texture branch for them
        // instead.
        this.playerAvatar = listing.anonymous() ? null : new PlayerAvatar(listing.sellerId(), listing.sellerName());
    }

    void render(GuiGraphics graphics, int x, int y, int size) {
        if (listing.anonymous()) {
            // Draws the 8x8 region at (8,8) of the 64x32 texture scaled to size, then draws the
            // region at (40,8) over it.
            graphics.m_280411_(ANONYMOUS_TEXTURE, x, y, size, size, 8, 8, 8, 8, 64, 32);
            graphics.m_280411_(ANONYMOUS_TEXTURE, x, y, size, size, 40, 8, 8, 8, 64, 32);
        } else {
            playerAvatar.render(graphics, x, y, size);
        }
    }

    static String displayName(MarketplaceListing listing) {
        return listing.anonymous() ? anonymousName() : listing.sellerName();
    }

    static String displayStoredName(String storedName) {
        // Maps the stored sentinel name to the localized anonymous label and passes any other name
        // through unchanged.
        return "__marketplace_anonymous__".equals(storedName) ? anonymousName() : storedName;
    }

    static String anonymousName() {
        return Component.m_237115_("screen.jalvoto_smartphones.marketplace.anonymous.name").getString();
    }

    private static final ResourceLocation ANONYMOUS_TEXTURE = new ResourceLocation("jalvoto_smartphones",
            "textures/gui/anonymous_seller.png");
}
