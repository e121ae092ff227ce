/*
 * A two-step money transfer form backed by the bank data cached in ClientPhoneState. In the first
 * step, prepareTransfer checks the destination account and amount against the cached account id
 * and balance, then stores the normalized account and the amount in cents and sets confirming. The
 * second step adds a masked security code box; confirmTransfer checks the code's format and sends
 * a BankTransferPayload, and sending stays set until m_86600_ sees a new transfer revision and
 * applies the server's result string. The draft fields refill the boxes each time m_7856_ creates
 * them, so typed text outlives that setup.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.BankSecurity;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.BankTransferPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class BankTransferScreen extends BankPhoneScreen {
    private TypingEditBox accountInput;
    private TypingEditBox amountInput;
    private TypingEditBox securityInput;
    /**
     * Text last read from each box. m_7856_ copies these into the new boxes, and they are cleared
     * only after a successful transfer, or for the code on cancel and on any server result.
     */
    private String accountDraft = "";
    private String amountDraft = "";
    private String securityDraft = "";
    /**
     * Amount in cents that passed the balance check. The confirm summary shows it and the payload
     * sends it, so later edits to the amount box have no effect.
     */
    private long preparedAmount;
    /**
     * confirming marks the second step, and sending marks a payload awaiting its result. m_7856_
     * and m_88315_ branch on both flags.
     */
    private boolean confirming;
    private boolean sending;
    private Component status = Component.m_237119_();
    private boolean error;
    /**
     * Captured when the screen is built, so a transfer result that arrived earlier never changes
     * this screen; only a later revision bump does.
     */
    private long observedResultRevision = ClientPhoneState.bankTransferRevision();

    BankTransferScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.bank.transfer"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(new BankScreen()))
                .bounds(this.phoneX + 10, appBarButtonY(), 24, 20).build());
        this.accountInput = new TypingEditBox(this.f_96547_, this.phoneX + 20, this.phoneY + 103,
                this.phoneWidth - 40, 22, Component.m_237115_("screen.jalvoto_smartphones.bank.destination"));
        // The length cap and the digit filter allow at most six digits, and they accept the empty
        // string so the box can be cleared.
        this.accountInput.m_94199_(6);
        this.accountInput.m_94153_(text -> text.matches("\\d{0,6}"));
        this.accountInput.m_257771_(Component.m_237113_("000000"));
        this.accountInput.m_94144_(this.accountDraft);
        // Account and amount are locked once the values are validated, so the summary and the
        // payload cannot drift from what the boxes show.
        this.accountInput.f_93623_ = !this.confirming && !this.sending;
        m_142416_(this.accountInput);

        this.amountInput = new TypingEditBox(this.f_96547_, this.phoneX + 20, this.phoneY + 157,
                this.phoneWidth - 40, 22, Component.m_237115_("screen.jalvoto_smartphones.bank.amount"));
        // The amount box has no filter, so any text up to 16 characters is accepted here and
        // rejected later only if BankCurrency.parseCents throws.
        this.amountInput.m_94199_(16);
        this.amountInput.m_257771_(Component.m_237113_("C$ 0,00"));
        this.amountInput.m_94144_(this.amountDraft);
        this.amountInput.f_93623_ = !this.confirming && !this.sending;
        m_142416_(this.amountInput);

        // In the first step only the continue button is added, and the method returns before any
        // security widgets exist.
        if (!this.confirming && !this.sending) {
            m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.bank.continue"),
                    button -> prepareTransfer()).bounds(this.phoneX + 20, this.phoneY + 209, this.phoneWidth - 40, 25).build());
            return;
        }

        this.securityInput = new TypingEditBox(this.f_96547_, this.phoneX + 20, this.phoneY + 252,
                this.phoneWidth - 40, 22, Component.m_237115_("screen.jalvoto_smartphones.bank.security_code"));
        this.securityInput.m_94199_(8);
        this.securityInput.m_94153_(text -> text.matches("\\d{0,8}"));
        this.securityInput.m_257771_(Component.m_237113_("••••"));
        // Each typed digit is drawn as one bullet, so the code stays hidden but its length is
        // visible.
        this.securityInput.m_94149_((text, offset) -> Component.m_237113_("•".repeat(text.length())).m_7532_());
        this.securityInput.m_94144_(this.securityDraft);
        // The code box stays editable while confirming, including after a rejected code or a rate
        // limit, and locks only while a payload is pending.
        this.securityInput.f_93623_ = !this.sending;
        m_142416_(this.securityInput);

        PhoneButton confirm = m_142416_(PhoneButton.builder(Component.m_237115_(this.sending
                ? "screen.jalvoto_smartphones.bank.sending" : "screen.jalvoto_smartphones.bank.confirm"),
                button -> confirmTransfer()).bounds(this.phoneX + 20, this.phoneY + 282, this.phoneWidth - 40, 25).build());
        // Confirm and cancel are both inert while sending, so a second payload cannot be sent and
        // the step cannot be reset before a result arrives.
        confirm.f_93623_ = !this.sending;

        PhoneButton cancel = m_142416_(PhoneButton.builder(
                Component.m_237115_("screen.jalvoto_smartphones.bank.cancel"),
                button -> cancelConfirmation()).bounds(this.phoneX + 61, this.phoneY + 312, this.phoneWidth - 122, 20).build());
        cancel.f_93623_ = !this.sending;
    }

    private void prepareTransfer() {
        // Both drafts are saved before any check runs, so a failing check keeps the user's input
        // in the boxes.
        this.accountDraft = this.accountInput.m_94155_();
        this.amountDraft = this.amountInput.m_94155_();
        // From here on, checks run in order and the first failure shows its error and returns
        // without entering the confirm step.
        String account = BankCurrency.normalizeTransferId(this.accountDraft);
        if (account.isBlank()) { showError("invalid_account"); return; }
        // The self-transfer check compares the normalized id, so account text that normalizes to
        // the user's own id is also refused.
        if (account.equals(ClientPhoneState.get().bank().accountId())) {
            showError("same_account"); return;
        }
        try {
            this.preparedAmount = BankCurrency.parseCents(this.amountDraft);
        } catch (IllegalArgumentException ignored) {
            showError("invalid_amount"); return;
        }
        // The check uses the client's cached balance: for example, if parseCents yields 1500 while
        // balanceCents is 1000, the result is insufficient_funds.
        if (this.preparedAmount > ClientPhoneState.get().bank().balanceCents()) {
            showError("insufficient_funds"); return;
        }
        // The normalized id replaces the raw draft, so the summary, the payload and any later
        // rebuild all use the same account text.
        this.accountDraft = account;
        this.confirming = true;
        this.error = false;
        this.status = Component.m_237119_();
        m_232761_();
    }

    private void confirmTransfer() {
        // This guard allows only one payload per confirm step: a call outside that step or while a
        // payload is pending does nothing.
        if (!this.confirming || this.sending)
            return;
        this.securityDraft = this.securityInput.m_94155_();
        // A badly formed code stays local and keeps the confirm step, so the user can retype it
        // without re-entering the account or amount.
        if (!BankSecurity.validSecurityCode(this.securityDraft)) {
            showError("invalid_security_code"); return;
        }
        // sending is cleared only by a new result revision in m_86600_ or by cancelConfirmation.
        this.sending = true;
        PacketDistributor.sendToServer(new BankTransferPayload(
                this.accountDraft, this.preparedAmount, this.securityDraft));
        m_232761_();
    }

    private void cancelConfirmation() {
        // Returning to the first step keeps the account and amount drafts for editing, but drops
        // the prepared amount and the typed code.
        this.confirming = false;
        this.sending = false;
        this.preparedAmount = 0;
        this.securityDraft = "";
        m_232761_();
    }

    private void showError(String result) {
        // The result string becomes part of a translation key, so each local check name and each
        // server result needs a matching bank.result entry.
        this.error = true;
        this.status = Component.m_237115_("screen.jalvoto_smartphones.bank.result." + result);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The stored revision is compared with the current one, so each server result is applied
        // exactly once, whenever it arrives.
        if (this.observedResultRevision == ClientPhoneState.bankTransferRevision())
            return;
        this.observedResultRevision = ClientPhoneState.bankTransferRevision();
        String result = ClientPhoneState.bankTransferResult();
        // Any result ends the pending state, whatever its outcome.
        this.sending = false;
        if (result.equals("success")) {
            this.confirming = false;
            this.error = false;
            // The success text uses the amount and recipient stored in ClientPhoneState with the
            // result, not this screen's prepared values.
            this.status = Component.m_237110_("screen.jalvoto_smartphones.bank.result.success",
                    BankCurrency.format(ClientPhoneState.bankTransferAmountCents()),
                    ClientPhoneState.bankTransferRecipient());
            this.accountDraft = "";
            this.amountDraft = "";
            this.preparedAmount = 0;
            this.securityDraft = "";
        } else if (result.equals("invalid_security_code") || result.equals("rate_limited")) {
            this.confirming = true;
            this.securityDraft = "";
            this.error = true;
            this.status = Component.m_237115_("screen.jalvoto_smartphones.bank.result." + result);
        } else {
            this.confirming = false;
            this.securityDraft = "";
            this.error = true;
            this.status = Component.m_237115_("screen.jalvoto_smartphones.bank.result." + result);
        }
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = this.phoneX + 14;
        int right = this.phoneX + this.phoneWidth - 14;
        // These panels are filled before the parent draws, so the widgets appear on top of them;
        // the labels are drawn afterwards.
        graphics.m_280509_(left, this.phoneY + 54, right, this.phoneY + 85,
                isDarkTheme() ? 0xFF193229 : 0xFFE7F1E7);
        graphics.m_280509_(left, this.phoneY + 54, right, this.phoneY + 58, 0xFF4DAA72);
        // The summary panel spans y+190 to y+238, between the locked amount box and the security
        // code label, and appears only during confirmation.
        if (this.confirming || this.sending) {
            graphics.m_280509_(left, this.phoneY + 190, right, this.phoneY + 238,
                    isDarkTheme() ? 0xFF2D3028 : 0xFFFFF7DF);
            graphics.m_280637_(left, this.phoneY + 190, right - left, 48, 0xFFFFC857);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.available"),
                left + 10, this.phoneY + 64, secondaryTextColor(), false);
        PhoneTextRenderer.drawString(graphics, this.f_96547_,
                BankCurrency.format(ClientPhoneState.get().bank().balanceCents()),
                left + 78, this.phoneY + 64, contentTextColor(), false);
        PhoneTextRenderer.drawString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.destination"),
                this.phoneX + 20, this.phoneY + 90, contentTextColor(), false);
        PhoneTextRenderer.drawString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.amount"),
                this.phoneX + 20, this.phoneY + 144, contentTextColor(), false);
        if (this.confirming || this.sending) {
            PhoneTextRenderer.drawCenteredClippedString(graphics, this.f_96547_,
                    Component.m_237110_("screen.jalvoto_smartphones.bank.confirm_summary",
                            BankCurrency.format(this.preparedAmount), this.accountDraft),
                    this.phoneX + this.phoneWidth / 2, this.phoneY + 202,
                    this.phoneWidth - 40, contentTextColor());
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.bank.confirm_warning"),
                    this.phoneX + this.phoneWidth / 2, this.phoneY + 221, warningTextColor());
            PhoneTextRenderer.drawString(graphics, this.f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.bank.security_code"),
                    this.phoneX + 20, this.phoneY + 240, contentTextColor(), false);
        }
        if (!this.status.getString().isEmpty()) {
            // The status goes below whichever buttons are present: at y+341 under cancel, whose
            // bottom is y+332, or at y+247 under continue, whose bottom is y+234.
            PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_, this.status,
                    this.phoneX + this.phoneWidth / 2,
                    this.confirming || this.sending ? this.phoneY + 341 : this.phoneY + 247,
                    this.phoneWidth - 32, 2, this.error ? errorTextColor() : successTextColor());
        }
    }
}
