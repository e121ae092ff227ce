/*
 * Shows the receipt after a completed purchase: a success check mark, the item summary, the
 * seller, the price paid and the remaining balance passed in by the caller. Both buttons leave for
 * a new MarketplaceScreen, not the listing's detail screen, so the receipt cannot lead back into
 * the purchase. It holds no state beyond the listing and the balance fixed when it is built.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.MarketplaceListing;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Compact receipt shown after a completed marketplace purchase. */
public final class MarketplaceReceiptScreen extends PhoneScreen {
    private final MarketplaceListing listing;
    /**
     * Never negative after construction, and it is only shown, never recalculated.
     */
    private final long remainingBalance;

    MarketplaceReceiptScreen(MarketplaceListing listing, long remainingBalance) {
        super(Component.m_237115_("screen.jalvoto_smartphones.marketplace.receipt.title"));
        this.listing = listing;
        // Negative inputs show as zero; the purchase screen already passes 0 when no balance was
        // revealed.
        this.remainingBalance = Math.max(0L, remainingBalance);
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        // The app bar arrow and the bottom button go to the same place, a fresh MarketplaceScreen.
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                button -> f_96541_.m_91152_(new MarketplaceScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        m_142416_(PhoneButton.builder(Component.m_237115_(
                "screen.jalvoto_smartphones.marketplace.receipt.back"),
                button -> f_96541_.m_91152_(new MarketplaceScreen()))
                .bounds(phoneX + 22, phoneY + 294, phoneWidth - 44, 25).build());
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        int left = phoneX + 20;
        int right = phoneX + phoneWidth - 20;
        fillPixelRounded(graphics, left, phoneY + 61, right, phoneY + 126,
                isDarkTheme() ? 0xff193229 : 0xffe7f1e7);
        // The check mark is centred on the phone's width, so it stays centred at any phone size.
        renderCheck(graphics, phoneX + phoneWidth / 2, phoneY + 79);
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.receipt.success"),
                phoneX + phoneWidth / 2, phoneY + 105, successTextColor());

        fillPixelRounded(graphics, left, phoneY + 140, right, phoneY + 258,
                isDarkTheme() ? 0xff292724 : 0xfffff1e2);
        ItemStack item = listing.displayItem();
        // The icon is skipped for an empty display stack, and the title and count text keep their
        // offset either way.
        if (!item.m_41619_()) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(left + 15, phoneY + 157, 0.0F);
            graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
            graphics.m_280480_(item, 0, 0);
            graphics.m_280168_().m_85849_();
        }
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_, listing.title(),
                left + 57, phoneY + 152, phoneWidth - 103, contentTextColor());
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_,
                listing.itemCount() + "× " + listing.itemName(),
                left + 57, phoneY + 170, phoneWidth - 103, secondaryTextColor());
        drawRow(graphics, Component.m_237115_(
                "screen.jalvoto_smartphones.marketplace.purchase.seller"),
                MarketplaceSellerIdentity.displayName(listing), left, right, phoneY + 199);
        // Paid is the listing's total price, not the unit price.
        drawRow(graphics, Component.m_237115_("screen.jalvoto_smartphones.marketplace.receipt.paid"),
                BankCurrency.format(listing.priceCents()), left, right, phoneY + 218);
        drawRow(graphics, Component.m_237115_(
                "screen.jalvoto_smartphones.marketplace.purchase.remaining"),
                BankCurrency.format(remainingBalance), left, right, phoneY + 237);
        PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.receipt.delivered"),
                phoneX + phoneWidth / 2, phoneY + 270, phoneWidth - 46, 2, secondaryTextColor());
    }

    /**
     * The label is clipped to a fixed 76 pixels; the value is right-aligned 10 pixels from the
     * edge but starts no further left than left + 91.
     */
    private void drawRow(GuiGraphics graphics, Component label, String value, int left, int right, int y) {
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_, label, left + 10, y, 76,
                secondaryTextColor());
        int width = Math.round(this.f_96547_.m_92895_(value) * PhoneTextRenderer.scale());
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_, value,
                Math.max(left + 91, right - width - 10), y, right - left - 101, contentTextColor());
    }

    /**
     * Two overlapping green rectangles form a 30 by 24 badge with cut corners, and four white
     * blocks step down and then up to draw the check stroke.
     */
    private static void renderCheck(GuiGraphics graphics, int centerX, int y) {
        graphics.m_280509_(centerX - 12, y, centerX + 12, y + 24, 0xff4daa72);
        graphics.m_280509_(centerX - 15, y + 3, centerX + 15, y + 21, 0xff4daa72);
        graphics.m_280509_(centerX - 7, y + 11, centerX - 3, y + 15, 0xffffffff);
        graphics.m_280509_(centerX - 3, y + 14, centerX + 1, y + 18, 0xffffffff);
        graphics.m_280509_(centerX + 1, y + 10, centerX + 5, y + 16, 0xffffffff);
        graphics.m_280509_(centerX + 5, y + 6, centerX + 9, y + 12, 0xffffffff);
    }

    /**
     * Same stepped-corner fill as on the purchase screen, with insets of 3, 1 and 0 pixels.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
