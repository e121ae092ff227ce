/*
 * Shows the bank balance and the account's transactions five per page, reading both from
 * ClientPhoneState's bank data. m_7856_ adds the back and paging buttons and clamps the page. The
 * render method recomputes the same page slice and page count from the current history on each
 * call, so the list follows fresh data. Each row is described from the player's side: it counts as
 * sent when the sender is the player's own account id.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.BankTransaction;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class BankHistoryScreen extends BankPhoneScreen {
    private static final int PAGE_SIZE = 5;
    /**
     * Uses the system default zone, so times appear in the player's local time.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter
            .ofPattern("dd/MM/yyyy HH:mm")
            .withZone(ZoneId.systemDefault());
    private int page;

    BankHistoryScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.bank.history"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> this.f_96541_.m_91152_(new BankScreen()))
                .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20).build());
        List<BankTransaction> history = this.history();
        // Ceiling division with a floor of one page: 0 transactions give 1 page, 5 give 1, and 11
        // give 3.
        int pages = Math.max(1, (history.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        this.page = Math.max(0, Math.min(this.page, pages - 1));
        if (pages > 1) {
            this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                this.page--;
                this.m_232761_();
            }).bounds(this.phoneX + 16, this.phoneY + 316, 26, 18).build()).f_93623_ = this.page > 0;
            this.m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                this.page++;
                this.m_232761_();
            }).bounds(this.phoneX + this.phoneWidth - 42, this.phoneY + 316, 26, 18)
                    .build()).f_93623_ = this.page + 1 < pages;
        }
    }

    private List<BankTransaction> history() {
        var transactions = ClientPhoneState.get().bank().transactions();
        // A null transaction list is treated as empty, so an account with no data shows the "no
        // transactions" text.
        return transactions == null ? List.of() : transactions;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        List<BankTransaction> history = this.history();
        // The page is cast to long before multiplying, so the skip count is computed in long
        // arithmetic.
        List<BankTransaction> visible = history.stream()
                .skip((long) this.page * PAGE_SIZE)
                .limit(PAGE_SIZE)
                .toList();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Row backgrounds are painted after super, which first paints the phone background over
        // everything; no widget sits over the rows.
        for (int index = 0; index < visible.size(); index++) {
            // Rows are 37 px tall on a 43 px pitch, leaving a 6 px gap. renderRow uses the same y
            // formula so text lands on its background.
            int y = this.phoneY + 91 + index * 43;
            graphics.m_280509_(this.phoneX + 14, y, this.phoneX + this.phoneWidth - 14, y + 37,
                    this.isDarkTheme() ? 0xFF27312D : 0xFFF7F5EE);
        }
        this.renderHeader(graphics);
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                BankCurrency.format(ClientPhoneState.get().bank().balanceCents()),
                this.phoneX + this.phoneWidth / 2, this.phoneY + 59, this.successTextColor());
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.current_balance"),
                this.phoneX + this.phoneWidth / 2, this.phoneY + 74, this.secondaryTextColor());
        if (history.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.bank.no_transactions"),
                    this.phoneX + this.phoneWidth / 2, this.phoneY + 160, this.secondaryTextColor());
        }
        // Compared with each transaction's sender to decide the direction of the row.
        String ownAccount = ClientPhoneState.get().bank().accountId();
        for (int index = 0; index < visible.size(); index++) {
            this.renderRow(graphics, visible.get(index), ownAccount, this.phoneY + 91 + index * 43);
        }
        // Recomputed here rather than stored, so the "page / pages" label matches the history as
        // it is now.
        int pages = Math.max(1, (history.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (pages > 1) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                    Component.m_237113_((this.page + 1) + " / " + pages),
                    this.phoneX + this.phoneWidth / 2, this.phoneY + 320, this.contentTextColor());
        }
    }

    private void renderRow(GuiGraphics graphics, BankTransaction transaction, String ownAccount,
            int y) {
        // Any transaction whose sender is not the own account is shown as received.
        boolean sent = transaction.senderAccountId().equals(ownAccount);
        // An anonymous recipient hides both name and account, but only on sent rows. Received rows
        // always show the sender's name and account.
        String name = sent && transaction.recipientAnonymous()
                ? MarketplaceSellerIdentity.anonymousName()
                : sent ? transaction.recipientName() : transaction.senderName();
        String account = sent && transaction.recipientAnonymous()
                ? Component.m_237115_("screen.jalvoto_smartphones.bank.private_account").getString()
                : sent ? transaction.recipientAccountId() : transaction.senderAccountId();
        // Sent amounts use the error colour and received amounts the success colour. The same
        // colour paints a 3 px strip on the row's left edge.
        int accent = sent ? this.errorTextColor() : this.successTextColor();
        graphics.m_280509_(this.phoneX + 14, y, this.phoneX + 17, y + 37, accent);

        Component title = Component.m_237110_(
                sent
                        ? "screen.jalvoto_smartphones.bank.sent_to"
                        : "screen.jalvoto_smartphones.bank.received_from",
                name);
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_, title,
                this.phoneX + 22, y + 4, 125, this.contentTextColor());

        String amount = (sent ? "− " : "+ ") + BankCurrency.format(transaction.amountCents());
        // Right-aligns the amount 20 px inside the phone edge. The font width is multiplied by
        // PhoneTextRenderer.scale() and rounded before it is subtracted.
        int amountX = this.phoneX + this.phoneWidth - 20
                - Math.round(this.f_96547_.m_92895_(amount) * PhoneTextRenderer.scale());
        PhoneTextRenderer.drawString(graphics, this.f_96547_, amount, amountX, y + 4, accent, false);
        // The details line joins the account with the formatted creation time, for example
        // "<account> · 05/03/2024 14:07".
        String details = account + " · "
                + DATE.format(Instant.ofEpochMilli(transaction.createdAt()));
        PhoneTextRenderer.drawClippedString(graphics, this.f_96547_, details,
                this.phoneX + 22, y + 20, this.phoneWidth - 44, this.secondaryTextColor());
    }
}
