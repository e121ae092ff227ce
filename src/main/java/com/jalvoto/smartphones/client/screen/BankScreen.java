/*
 * Shows the bank account home view. m_7856_ first redirects to the setup screen when no account
 * exists. It redirects to the unlock screen when unlock-on-open is set and the client is not
 * authenticated. Otherwise it adds the copy-ID, transfer, history and settings buttons. m_280273_
 * paints the card, crown sprite and row backgrounds, and m_88315_ draws the text, both from the
 * same bank snapshot in ClientPhoneState and the same first three transactions, so the backgrounds
 * and text line up row by row.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.BankTransaction;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class BankScreen extends BankPhoneScreen {
    // Crown sprite, one string per row, drawn at 2x scale; '.' is transparent.
    private static final String[] CROWN_PIXELS = {
            "......DDD......",
            "......DLD......",
            ".DDD..DGD..DDD.",
            ".DLD.DGGGD.DLD.",
            "..DGDGGGGGDGD..",
            "..DGGGGGGGGGD..",
            "..DGGGGGGGGGD..",
            "..DGGJGGJGGGD..",
            "..DGGGGGGGGGD..",
            "...DDDDDDDDD..."};
    /**
     * The zone is required because an Instant carries no date fields of its own; formatting it
     * needs a zone. Times appear in the local zone as day/month hours:minutes.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM HH:mm")
            .withZone(ZoneId.systemDefault());
    /**
     * Holds the last ClientPhoneState.revision() this screen has seen. It is set in m_7856_ and
     * compared on every m_88315_ frame to detect a newer snapshot.
     */
    private long observedRevision;
    /**
     * Starts empty and is only set by a successful copy; m_88315_ draws it only when its text is
     * non-empty.
     */
    private Component status = Component.m_237119_();

    public BankScreen() {
        super(Component.m_237115_("app.jalvoto_smartphones.bank"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Both redirects return before any button is added and before observedRevision is
        // recorded.
        if (!ClientPhoneState.get().bank().created()) {
            f_96541_.m_91152_(new BankAccountSetupScreen());
            return;
        }
        if (ClientPhoneState.get().bank().requireUnlockOnOpen()
                && !ClientPhoneState.get().bank().authenticated()) {
            f_96541_.m_91152_(new BankUnlockScreen());
            return;
        }
        // The revision is recorded before the buttons are built, so the first frame does not see a
        // change and call m_232761_ again.
        observedRevision = ClientPhoneState.revision();
        addBackButton();
        m_142416_(PhoneButton.builder(
                Component.m_237115_("screen.jalvoto_smartphones.bank.copy_id"),
                button -> copyAccountId())
                .bounds(phoneX + phoneWidth - 72, phoneY + 111, 56, 19).build());
        // Two side-by-side buttons share the width left after 14 px margins and a 10 px gap
        // (14+10+14 = 38). For example, phoneWidth 200 gives 81, so the buttons span x+14..x+95
        // and x+105..x+186, leaving 14 px on the right.
        int actionWidth = (phoneWidth - 38) / 2;
        m_142416_(PhoneButton.builder(
                Component.m_237115_("screen.jalvoto_smartphones.bank.transfer"),
                button -> f_96541_.m_91152_(new BankTransferScreen()))
                .bounds(phoneX + 14, phoneY + 151, actionWidth, 25).build());
        m_142416_(PhoneButton.builder(
                Component.m_237115_("screen.jalvoto_smartphones.bank.history"),
                button -> f_96541_.m_91152_(new BankHistoryScreen()))
                .bounds(phoneX + 24 + actionWidth, phoneY + 151, actionWidth, 25).build());
        m_142416_(PhoneButton.builder(Component.m_237113_("⚙"),
                        button -> f_96541_.m_91152_(new BankSettingsScreen()))
                .bounds(phoneX + phoneWidth - 38, appBarButtonY(), 24, 20).build());
    }

    private void copyAccountId() {
        String accountId = ClientPhoneState.get().bank().accountId();
        // With a blank ID nothing is copied and status stays as it was.
        if (accountId.isBlank()) {
            return;
        }
        f_96541_.f_91068_.m_90911_(accountId);
        status = Component.m_237115_("screen.jalvoto_smartphones.bank.id_copied");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // On a revision change the new value is stored before calling m_232761_, so each change
        // triggers it only once.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        PhoneSnapshot.BankAccount bank = ClientPhoneState.get().bank();
        int left = phoneX + 14;
        int top = phoneY + 54;
        int right = phoneX + phoneWidth - 14;
        // A null list is treated as empty. limit(3) keeps the first three in list order, so which
        // transactions appear depends on how the snapshot orders them.
        java.util.List<BankTransaction> recent = bank.transactions() == null
                ? java.util.List.of()
                : bank.transactions().stream().limit(3).toList();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawClippedString(graphics, f_96547_, bank.accountName().isBlank()
                        ? Component.m_237115_("screen.jalvoto_smartphones.bank.balance")
                        : Component.m_237113_(bank.accountName()),
                left + 53, top + 16, right - left - 63, contentTextColor());
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.available"),
                left + 53, top + 29, secondaryTextColor(), false);
        // This is the same width as the name clip above, phoneWidth - 91; phoneWidth 200 gives 109
        // px.
        int balanceWidth = right - left - 63;
        String balance = amountThatFits(bank.balanceCents(), balanceWidth);
        PhoneTextRenderer.drawString(graphics, f_96547_, balance,
                left + 53, top + 41, isDarkTheme() ? 0xFFE9F6EA : 0xFF184C32, false);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.account_id"),
                left + 12, top + 57, secondaryTextColor(), false);
        PhoneTextRenderer.drawString(graphics, f_96547_, bank.accountId(),
                left + 12, top + 69, contentTextColor(), false);
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + 137, successTextColor());
        }
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.recent"),
                phoneX + 16, phoneY + 188, contentTextColor(), false);
        // The placeholder shows only when there are no transactions, so it never overlaps a row.
        if (recent.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.bank.no_transactions"),
                    phoneX + phoneWidth / 2, phoneY + 238, secondaryTextColor());
        }
        // Rows start at phoneY + 207, 245 and 283, the same offsets m_280273_ uses for the row
        // backgrounds.
        for (int index = 0; index < recent.size(); index++) {
            renderTransaction(graphics, recent.get(index), bank.accountId(),
                    phoneY + 207 + index * 38);
        }
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        PhoneSnapshot.BankAccount bank = ClientPhoneState.get().bank();
        int left = phoneX + 14;
        int top = phoneY + 54;
        int right = phoneX + phoneWidth - 14;
        // This repeats the list selection in m_88315_, so the number of background rows matches
        // the text rows.
        java.util.List<BankTransaction> recent = bank.transactions() == null
                ? java.util.List.of()
                : bank.transactions().stream().limit(3).toList();
        // The translucent shadow is offset 3 px right and down, then the opaque card is drawn over
        // it, leaving only the offset edge visible.
        fillPixelRounded(graphics, left + 3, top + 4, right + 3, top + 84, 0x44000000);
        fillPixelRounded(graphics, left, top, right, top + 81,
                isDarkTheme() ? 0xFF183329 : 0xFFE7F1E7);
        // Two overlapping bands, one inset 3 px and one inset 1 px, give the top strip stepped
        // corners that match fillPixelRounded.
        graphics.m_280509_(left + 3, top, right - 3, top + 5, 0xFF4DAA72);
        graphics.m_280509_(left + 1, top + 2, right - 1, top + 5, 0xFF4DAA72);
        graphics.m_280509_(left + 8, top + 9, right - 8, top + 11, 0xFFB9D96D);
        renderCrown(graphics, left + 14, top + 18);
        for (int index = 0; index < recent.size(); index++) {
            int entryTop = phoneY + 207 + index * 38;
            fillPixelRounded(graphics, phoneX + 14, entryTop,
                    phoneX + phoneWidth - 14, entryTop + 32,
                    isDarkTheme() ? 0xFF27312D : 0xFFF7F5EE);
            // A 3 px stripe on the row's left edge takes one colour for sent and another for
            // received, chosen by sent().
            graphics.m_280509_(phoneX + 14, entryTop, phoneX + 17, entryTop + 32,
                    sent(recent.get(index), bank.accountId()) ? 0xFFD45B5B : 0xFF4DAA72);
            renderTransactionBadge(graphics, phoneX + 20, entryTop + 9,
                    sent(recent.get(index), bank.accountId()));
        }
    }

    private void renderTransaction(GuiGraphics graphics, BankTransaction transaction,
                                   String ownAccount, int top) {
        boolean sent = sent(transaction, ownAccount);
        // A sent transfer flagged anonymous shows the marketplace anonymous name, and any other
        // sent transfer shows the recipient. Received transfers always show the sender, even when
        // recipientAnonymous is set.
        String name = sent && transaction.recipientAnonymous()
                ? MarketplaceSellerIdentity.anonymousName()
                : sent ? transaction.recipientName() : transaction.senderName();
        String prefix = sent ? "− " : "+ ";
        int amountColor = sent ? errorTextColor() : successTextColor();
        // Only the number is fitted to 92 px. The two-character prefix is added afterwards, so the
        // full string can be slightly wider.
        String amount = prefix + amountThatFits(transaction.amountCents(), 92);
        // This right-aligns the amount 20 px from the phone's right edge using the scaled width.
        // For example, a text width of 40 at scale 0.5 is 20 px, so amountX = phoneX + phoneWidth
        // - 40.
        int amountX = phoneX + phoneWidth - 20
                - Math.round(f_96547_.m_92895_(amount) * PhoneTextRenderer.scale());
        int labelX = phoneX + 37;
        // The name is clipped to the space before the amount minus a 7 px gap, but never below 28
        // px, so a very wide amount can overlap it.
        PhoneTextRenderer.drawClippedString(graphics, f_96547_, name, labelX, top + 5,
                Math.max(28, amountX - labelX - 7), contentTextColor());
        PhoneTextRenderer.drawString(graphics, f_96547_, amount, amountX, top + 5,
                amountColor, false);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                DATE.format(Instant.ofEpochMilli(transaction.createdAt())),
                labelX, top + 18, secondaryTextColor(), false);
    }

    /**
     * A transaction counts as sent only when its sender matches this account; every other case is
     * drawn as received.
     */
    private static boolean sent(BankTransaction transaction, String ownAccount) {
        return transaction.senderAccountId().equals(ownAccount);
    }

    /**
     * Uses the exact format when its scaled width fits within width, otherwise the compact format,
     * which is not measured again.
     */
    private String amountThatFits(long amountCents, int width) {
        String exact = BankCurrency.format(amountCents);
        return Math.round(f_96547_.m_92895_(exact) * PhoneTextRenderer.scale()) <= width
                ? exact : BankCurrency.formatCompact(amountCents);
    }

    /**
     * Each character of CROWN_PIXELS becomes a 2x2 block, so the 15x10 sprite covers 30x20 px. '.'
     * and any unlisted character map to 0 and are skipped.
     */
    static void renderCrown(GuiGraphics graphics, int x, int y) {
        for (int row = 0; row < CROWN_PIXELS.length; row++) {
            String pixels = CROWN_PIXELS[row];
            for (int column = 0; column < pixels.length(); column++) {
                int color = switch (pixels.charAt(column)) {
                    case 'D' -> 0xFF7A4A18;
                    case 'L' -> 0xFFFFE29A;
                    case 'G' -> 0xFFFFC857;
                    case 'J' -> 0xFF4DAA72;
                    default -> 0;
                };
                if (color != 0) {
                    graphics.m_280509_(x + column * 2, y + row * 2,
                            x + column * 2 + 2, y + row * 2 + 2, color);
                }
            }
        }
    }

    /**
     * Draws a 12x14 tile with the arrow centred at cx = x + 6. For sent, the wide bars sit at the
     * top of the stem; for received, they sit at the bottom, so the arrow points the other way.
     */
    private static void renderTransactionBadge(GuiGraphics graphics, int x, int y, boolean sent) {
        int tint = sent ? 0xFF4A292B : 0xFF214536;
        int arrow = sent ? 0xFFFF7777 : 0xFF77D89C;
        fillPixelRounded(graphics, x, y, x + 12, y + 14, tint);
        int cx = x + 6;
        if (sent) {
            graphics.m_280509_(cx - 1, y + 4, cx + 1, y + 11, arrow);
            graphics.m_280509_(cx - 4, y + 4, cx + 4, y + 6, arrow);
            graphics.m_280509_(cx - 3, y + 3, cx + 3, y + 5, arrow);
        } else {
            graphics.m_280509_(cx - 1, y + 3, cx + 1, y + 10, arrow);
            graphics.m_280509_(cx - 4, y + 8, cx + 4, y + 10, arrow);
            graphics.m_280509_(cx - 3, y + 10, cx + 3, y + 12, arrow);
        }
    }

    /**
     * Three overlapping rectangles (inset 3 px horizontally, inset 1 px on all sides, and inset 3
     * px vertically) together cover the box except for stepped corners.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top,
                                         int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
