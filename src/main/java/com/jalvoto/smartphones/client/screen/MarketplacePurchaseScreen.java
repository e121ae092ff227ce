/*
 * Shows a confirmation view for buying one marketplace listing: the item, its price, the seller,
 * the current balance and the balance left after buying, plus an up-to-eight-digit security code
 * box. Confirming sends a purchase request with the code, and the eye button sends a
 * balance-reveal request, so the server replies later rather than returning a value. Each tick
 * compares two revision counters in ClientPhoneState with the copies saved here to pick up those
 * replies. The sending and revealing flags keep the two requests from overlapping and are read
 * when the widgets are built, so the widgets are built again after each state change. A successful
 * purchase opens MarketplaceReceiptScreen with a remaining balance worked out from the balance
 * revealed earlier.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.BankSecurity;
import com.jalvoto.smartphones.data.MarketplaceListing;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.PurchaseMarketplaceListingPayload;
import com.jalvoto.smartphones.network.payload.RequestMarketplaceBalancePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Purchase confirmation for a marketplace listing, with an optional balance preview. */
public final class MarketplacePurchaseScreen extends PhoneScreen {
    private final MarketplaceListing listing;
    private TypingEditBox securityInput;
    private String securityDraft = "";
    private boolean sending;
    private boolean revealing;
    private boolean error;
    /**
     * An empty status draws no status line, because render skips it when its text is empty.
     */
    private Component status = Component.m_237119_();
    /**
     * Both revisions are read when the screen is built, so results that arrived before it opened
     * never trigger a reaction in tick.
     */
    private long observedActionRevision = ClientPhoneState.marketplaceActionRevision();
    private long observedBalanceRevision = ClientPhoneState.marketplaceBalanceRevision();
    /**
     * Stays -1 until a balance is known, and any value of zero or above is used as a real balance.
     */
    private long revealedBalanceCents = -1L;
    private boolean balancesVisible;
    private MarketplaceBalanceVisibilityButton balanceVisibilityButton;

    MarketplacePurchaseScreen(MarketplaceListing listing) {
        super(Component.m_237115_("screen.jalvoto_smartphones.marketplace.purchase.title"));
        this.listing = listing;
        // An already authenticated bank session shows its cached balance at once, with no reveal
        // request.
        this.balancesVisible = ClientPhoneState.get().bank().authenticated();
        if (this.balancesVisible) this.revealedBalanceCents = ClientPhoneState.get().bank().balanceCents();
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                button -> f_96541_.m_91152_(new MarketplaceDetailScreen(listing.id())))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // A new box is created each time the widgets are built, so the typed code is carried over
        // through securityDraft.
        securityInput = new TypingEditBox(this.f_96547_, phoneX + 22, phoneY + 247,
                phoneWidth - 44, 22, Component.m_237115_("screen.jalvoto_smartphones.bank.security_code"));
        securityInput.m_94199_(8);
        // The filter accepts only zero to eight digits, so letters and a ninth digit are rejected
        // as they are typed.
        securityInput.m_94153_(value -> value.matches("\\d{0,8}"));
        securityInput.m_257771_(Component.m_237113_("••••"));
        // Renders one bullet per typed character, so the digits themselves are never drawn.
        securityInput.m_94149_((value, cursor) -> Component.m_237113_("•".repeat(value.length())).m_7532_());
        securityInput.m_94144_(securityDraft);
        // The flag is true only when no purchase or reveal is pending, and the same rule is
        // applied to the confirm and eye buttons.
        securityInput.f_93623_ = !sending && !revealing;
        m_142416_(securityInput);
        (this.m_142416_(PhoneButton.builder(Component.m_237115_(sending
                    ? "screen.jalvoto_smartphones.marketplace.purchase.processing"
                    : "screen.jalvoto_smartphones.marketplace.purchase.confirm"),
                button -> purchase()).bounds(phoneX + 22, phoneY + 282, phoneWidth - 44, 25).build()))
                .f_93623_ = !sending && !revealing && purchaseReady();
        balanceVisibilityButton = this.m_142416_(new MarketplaceBalanceVisibilityButton(
                phoneX + phoneWidth - 33 - 14, phoneY + 183, balancesVisible,
                this::toggleBalances));
        balanceVisibilityButton.f_93623_ = !sending && !revealing;
    }

    /**
     * Handles three cases: hiding is purely local, showing again reuses a balance already fetched,
     * and only a first reveal needs a valid code and a server request.
     */
    private void toggleBalances() {
        if (sending || revealing) return;
        if (balancesVisible) {
            balancesVisible = false;
            m_232761_();
        } else if (revealedBalanceCents >= 0L) {
            balancesVisible = true;
            m_232761_();
        } else {
            securityDraft = securityInput.m_94155_();
            // An invalid code sets an error status and returns without sending anything, leaving
            // revealing false.
            if (!BankSecurity.validSecurityCode(securityDraft)) {
                error = true;
                status = Component.m_237115_("screen.jalvoto_smartphones.marketplace.purchase.reveal_requires_code");
                return;
            }
            revealing = true;
            error = false;
            status = Component.m_237115_("screen.jalvoto_smartphones.marketplace.purchase.revealing");
            PacketDistributor.sendToServer(new RequestMarketplaceBalancePayload(securityDraft));
            m_232761_();
        }
    }

    /**
     * Checks the code locally first, then marks the purchase pending and clears the status; the
     * server's answer is handled in tick.
     */
    private void purchase() {
        if (sending || revealing) return;
        securityDraft = securityInput.m_94155_();
        if (!BankSecurity.validSecurityCode(securityDraft)) { showError("invalid_security_code"); return; }
        sending = true; error = false; status = Component.m_237119_();
        PacketDistributor.sendToServer(new PurchaseMarketplaceListingPayload(listing.id(), securityDraft));
        m_232761_();
    }

    /**
     * Clears both pending flags so the buttons come back when the widgets are next built, and
     * turns the result code into a marketplace.result translation key.
     */
    private void showError(String result) {
        sending = false; revealing = false; error = true;
        status = Component.m_237115_("screen.jalvoto_smartphones.marketplace.result." + result);
    }

    @Override public void m_86600_() {
        super.m_86600_();
        // Balance replies are handled before purchase replies, and their failure codes use the
        // bank.result key prefix, not marketplace.result.
        if (observedBalanceRevision != ClientPhoneState.marketplaceBalanceRevision()) {
            observedBalanceRevision = ClientPhoneState.marketplaceBalanceRevision(); revealing = false;
            String previewResult = ClientPhoneState.marketplaceBalanceResult();
            if (previewResult.equals("success")) {
                revealedBalanceCents = ClientPhoneState.marketplaceBalanceCents();
                balancesVisible = true; error = false; status = Component.m_237119_();
            } else {
                error = true;
                status = Component.m_237115_("screen.jalvoto_smartphones.bank.result." + previewResult);
            }
            m_232761_();
        }
        // Everything below runs once for each new action revision and is skipped on ticks with no
        // change.
        if (observedActionRevision == ClientPhoneState.marketplaceActionRevision()) return;
        observedActionRevision = ClientPhoneState.marketplaceActionRevision();
        // A result for a different listing still updates the saved revision, so it is never seen
        // again by this screen.
        if (!listing.id().equals(ClientPhoneState.marketplaceListingId())) return;
        String result = ClientPhoneState.marketplaceActionResult();
        if (result.equals("purchased")) {
            // The receipt balance is derived from the balance revealed before the purchase.
            f_96541_.m_91152_(new MarketplaceReceiptScreen(listing,
                    revealedBalanceCents < 0L ? 0L : Math.max(0L, revealedBalanceCents - listing.priceCents())));
        } else { securityDraft = ""; showError(result); m_232761_(); }
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        int left = phoneX + 18;
        int right = phoneX + phoneWidth - 18;
        fillPixelRounded(graphics, left, phoneY + 58, right, phoneY + 143,
                isDarkTheme() ? 0xff292724 : 0xfffff1e2);
        ItemStack item = listing.displayItem();
        if (!item.m_41619_()) {
            graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(left + 20, phoneY + 77, 0.0F);
            graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
            graphics.m_280480_(item, 0, 0); graphics.m_280168_().m_85849_();
        }
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_, listing.title(), left + 61,
                phoneY + 72, phoneWidth - 105, contentTextColor());
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_,
                Component.m_237113_(listing.itemCount() + "× " + listing.itemName()), left + 61,
                phoneY + 91, phoneWidth - 105, secondaryTextColor());
        PhoneTextRenderer.drawString(graphics, this.f_96547_,
                BankCurrency.format(listing.priceCents()), left + 61, phoneY + 113,
                0xffe08a4b, false);
        // The unit price line appears only when the listing holds more than one item.
        if (listing.itemCount() > 1) PhoneTextRenderer.drawClippedString(graphics, this.f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.marketplace.unit_price",
                BankCurrency.format(listing.unitPriceCents())), left + 61, phoneY + 128,
                phoneWidth - 105, secondaryTextColor());

        fillPixelRounded(graphics, left, phoneY + 154, right, phoneY + 226,
                isDarkTheme() ? 0xff193229 : 0xffe7f1e7);
        drawSummaryRow(graphics, Component.m_237115_(
                "screen.jalvoto_smartphones.marketplace.purchase.seller"),
                MarketplaceSellerIdentity.displayName(listing), left, right, phoneY + 164);
        // The balance value is drawn 28 pixels short of the card edge, leaving room for the eye
        // button.
        String balance = balancesVisible ? formatSummaryBalance(revealedBalanceCents)
                : Component.m_237115_("screen.jalvoto_smartphones.marketplace.purchase."
                + "hidden_balance").getString();
        drawSummaryRow(graphics, Component.m_237115_(
                "screen.jalvoto_smartphones.marketplace.purchase.balance"),
                balance, left, right - 28, phoneY + 186);
        // Clamped at zero, so a revealed 500 cents against a 1200 price shows 0 here while the
        // preflight text reports the shortfall.
        String remaining = balancesVisible ? formatSummaryBalance(
                Math.max(0L, revealedBalanceCents - listing.priceCents()))
                : Component.m_237115_("screen.jalvoto_smartphones.marketplace.purchase."
                + "hidden_balance").getString();
        drawSummaryRow(graphics, Component.m_237115_(
                "screen.jalvoto_smartphones.marketplace.purchase.remaining"),
                remaining, left, right - 28, phoneY + 207);
        if (balanceVisibilityButton != null) {
            balanceVisibilityButton.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        PhoneTextRenderer.drawString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.security_code"),
                phoneX + 22, phoneY + 234, contentTextColor(), false);
        // Uses the warning color whenever purchaseReady is false, which is also when the confirm
        // button is blocked.
        PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_,
                Component.m_237115_(preflightKey()), phoneX + phoneWidth / 2, phoneY + 317,
                phoneWidth - 46, 2, purchaseReady() ? secondaryTextColor()
                : warningTextColor());
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + 333, phoneWidth - 36, 2,
                    error ? errorTextColor() : successTextColor());
        }
    }

    /**
     * With the balance hidden, the funds check is treated as passed, so only the inventory check
     * can block the purchase.
     */
    private boolean purchaseReady() {
        boolean funds = !balancesVisible || revealedBalanceCents >= listing.priceCents();
        return funds && canFitItem();
    }

    private String preflightKey() {
        // A known shortfall takes priority over the inventory message.
        if (balancesVisible && revealedBalanceCents < listing.priceCents()) {
            return "screen.jalvoto_smartphones.marketplace.purchase.insufficient_preview";
        }
        return canFitItem()
                ? "screen.jalvoto_smartphones.marketplace.purchase.guarantee"
                : "screen.jalvoto_smartphones.marketplace.purchase.inventory_preview";
    }

    /**
     * Conservative client-side preview of whether the listed items fit
     * into the player's inventory.
     */
    private boolean canFitItem() {
        // With no player, the check passes, so the inventory preview never blocks in that case.
        if (f_96541_.f_91074_ == null) return true;
        ItemStack incoming = listing.displayItem();
        if (incoming.m_41619_()) return false;
        // Starts from the listing's display stack count and subtracts room found in two passes; a
        // negative spare room counts as zero.
        int remaining = incoming.m_41613_();
        // Compatible partial stacks are counted first, then empty slots.
        for (ItemStack existing : f_96541_.f_91074_.m_150109_().f_35974_) {
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, incoming))
                remaining -= Math.max(0, existing.m_41741_() - existing.m_41613_());
            // Example: 64 incoming against a matching stack with 24 spare leaves 40, and the next
            // pass takes one empty slot's room off that.
            if (remaining <= 0) return true;
        }
        // Each empty slot is counted as holding a full stack of the incoming item's m_41741_
        // value.
        for (ItemStack existing : f_96541_.f_91074_.m_150109_().f_35974_) {
            if (existing.m_41619_()) remaining -= incoming.m_41741_();
            if (remaining <= 0) return true;
        }
        return false;
    }

    /**
     * Keeps the full format when its scaled width is 78 pixels or less, and otherwise falls back
     * to the compact currency format.
     */
    private String formatSummaryBalance(long cents) {
        String full = BankCurrency.format(cents);
        return Math.round(this.f_96547_.m_92895_(full) * PhoneTextRenderer.scale()) <= 78
                ? full : BankCurrency.formatCompact(cents);
    }

    /**
     * Three overlapping fills inset by 3, 1 and 0 pixels give stepped corners instead of square
     * ones.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }
    /**
     * The value is right-aligned 10 pixels inside the right edge but never starts left of left +
     * 104, and the label is clipped to the gap before it with a floor of 28 pixels.
     */
    private void drawSummaryRow(GuiGraphics graphics, Component label, String value,
            int left, int right, int y) {
        int valueWidth = Math.round(this.f_96547_.m_92895_(value) * PhoneTextRenderer.scale());
        int valueX = Math.max(left + 104, right - 10 - valueWidth);
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_, label, left + 10, y,
                Math.max(28, valueX - left - 18), secondaryTextColor());
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_, value, valueX, y,
                Math.max(24, right - valueX - 10), contentTextColor());
    }}
