/*
 * Collects a bank account name, a six-digit transfer id and a security code entered twice. It
 * checks them locally in a fixed order and then sends a BankCreateAccountPayload to the server.
 * The reply is not returned by the send call: m_86600_ watches ClientPhoneState's creation
 * revision and acts once it changes. Each m_7856_ run creates fresh inputs and refills them from
 * the draft fields, which is why the drafts hold what was typed. The sending flag disables every
 * input and button while a request is pending.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.BankSecurity;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.BankCreateAccountPayload;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class BankAccountSetupScreen extends PhoneScreen {
    private TypingEditBox nameInput;
    private TypingEditBox transferIdInput;
    private TypingEditBox securityInput;
    private TypingEditBox securityConfirmationInput;
    /**
     * Drafts outlive the input widgets, and m_7856_ copies them back into each newly created
     * input.
     */
    private String nameDraft = "", transferIdDraft = "";
    private String securityDraft = "", securityConfirmationDraft = "";
    private boolean sending, error;
    private Component status = Component.m_237119_();
    /**
     * Snapshot taken at construction, so a result reported before this screen opened is not
     * mistaken for the reply to its own request.
     */
    private long observedCreationRevision = ClientPhoneState.bankAccountCreationRevision();

    public BankAccountSetupScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.bank.create.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> this.f_96541_.m_91152_(new HomeScreen()))
                .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20).build());

        this.nameInput = this.textInput(this.phoneY + 103, this.phoneWidth - 40,
                Component.m_237115_("screen.jalvoto_smartphones.bank.create.name"), 24);
        this.nameInput.m_94144_(this.nameDraft);

        this.transferIdInput = this.textInput(this.phoneY + 157, this.phoneWidth - 107,
                Component.m_237115_("screen.jalvoto_smartphones.bank.create.transfer_id"), 6);
        // The regex allows zero to six digits, so the field can still be emptied while typing.
        this.transferIdInput.m_94153_(value -> value.matches("\\d{0,6}"));
        // The hint shows the six-digit shape when the field is empty.
        this.transferIdInput.m_257771_(Component.m_237113_("000000"));
        this.transferIdInput.m_94144_(this.transferIdDraft);
        this.m_142416_(PhoneButton.builder(
                        Component.m_237115_("screen.jalvoto_smartphones.bank.create.generate"),
                        button -> this.generateTransferId())
                .bounds(this.phoneX + this.phoneWidth - 80, this.phoneY + 157, 60, 22)
                .build()).f_93623_ = !this.sending;

        // The security code and its confirmation share the secureInput setup, so both fields
        // accept the same input.
        this.securityInput = this.secureInput(this.phoneY + 211,
                Component.m_237115_("screen.jalvoto_smartphones.bank.create.security_code"));
        this.securityInput.m_94144_(this.securityDraft);
        this.securityConfirmationInput = this.secureInput(this.phoneY + 265,
                Component.m_237115_("screen.jalvoto_smartphones.bank.create.confirm_security"));
        this.securityConfirmationInput.m_94144_(this.securityConfirmationDraft);
        // One chained assignment sets f_93623_ on all four inputs to !sending, so the fields
        // cannot be edited while a request is pending.
        this.nameInput.f_93623_ = this.transferIdInput.f_93623_
                = this.securityInput.f_93623_
                = this.securityConfirmationInput.f_93623_ = !this.sending;

        this.m_142416_(PhoneButton.builder(Component.m_237115_(this.sending
                                        ? "screen.jalvoto_smartphones.bank.create.creating"
                                        : "screen.jalvoto_smartphones.bank.create.submit"),
                        button -> this.submit())
                .bounds(this.phoneX + 20, this.phoneY + 299, this.phoneWidth - 40, 25).build()).f_93623_ = !this.sending;
    }

    private TypingEditBox textInput(int y, int width, Component label, int maxLength) {
        TypingEditBox input = new TypingEditBox(
                this.f_96547_, this.phoneX + 20, y, width, 22, label);
        input.m_94199_(maxLength);
        this.m_142416_(input);
        return input;
    }

    private TypingEditBox secureInput(int y, Component label) {
        TypingEditBox input = this.textInput(y, this.phoneWidth - 40, label, 8);
        // Only up to eight digits are accepted. The formatter below draws one bullet per typed
        // character, so the digits are never shown.
        input.m_94153_(value -> value.matches("\\d{0,8}"));
        input.m_257771_(Component.m_237113_("••••"));
        input.m_94149_((value, start) -> Component.m_237113_("•".repeat(value.length())).m_7532_());
        return input;
    }

    private void generateTransferId() {
        // %06d zero-pads any value in 0..999999 to six digits, for example 42 becomes "000042".
        this.transferIdDraft = String.format(Locale.ROOT, "%06d",
                ThreadLocalRandom.current().nextInt(1_000_000));
        this.transferIdInput.m_94144_(this.transferIdDraft);
        // Generating an id clears any earlier error and replaces the status with a neutral hint.
        this.error = false;
        this.status = Component.m_237115_("screen.jalvoto_smartphones.bank.create.generated_hint");
    }

    private void submit() {
        // Prevents a second payload being sent while a reply is still awaited.
        if (this.sending) return;
        // Values are saved to the drafts before validation, so the next m_7856_ run keeps what was
        // typed even when a check fails.
        this.nameDraft = this.nameInput.m_94155_();
        this.transferIdDraft = this.transferIdInput.m_94155_();
        this.securityDraft = this.securityInput.m_94155_();
        this.securityConfirmationDraft = this.securityConfirmationInput.m_94155_();
        // Checks run in order and only the first failure is reported: name, transfer id, code
        // validity, then whether the code and confirmation match.
        if (BankSecurity.normalizeAccountName(this.nameDraft).isBlank()) {
            this.showError("invalid_name");
        } else if (BankCurrency.normalizeTransferId(this.transferIdDraft).isBlank()) {
            this.showError("invalid_transfer_id");
        } else if (!BankSecurity.validSecurityCode(this.securityDraft)) {
            this.showError("invalid_security_code");
        } else if (!this.securityDraft.equals(this.securityConfirmationDraft)) {
            this.showError("security_mismatch");
        } else {
            // sending is set before m_232761_, so the inputs and buttons built afterwards come out
            // disabled with the "creating" label.
            this.sending = true;
            this.error = false;
            this.status = Component.m_237119_();
            PacketDistributor.sendToServer(new BankCreateAccountPayload(
                    this.nameDraft, this.transferIdDraft, this.securityDraft));
            this.m_232761_();
        }
    }

    private void showError(String result) {
        this.error = true;
        this.status = Component.m_237115_("screen.jalvoto_smartphones.bank.create.result." + result);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Only react once the server has reported a new account creation result.
        if (this.observedCreationRevision == ClientPhoneState.bankAccountCreationRevision()) return;
        // Storing the new revision makes each server result handled exactly once.
        this.observedCreationRevision = ClientPhoneState.bankAccountCreationRevision();
        this.sending = false;
        String result = ClientPhoneState.bankAccountCreationResult();
        // Both success and already_created go to BankScreen. The security drafts are cleared first
        // so they are not kept on the screen.
        if (result.equals("success") || result.equals("already_created")) {
            this.securityDraft = "";
            this.securityConfirmationDraft = "";
            this.f_96541_.m_91152_(new BankScreen());
        } else {
            // The server result string is used as the suffix of the translation key, for example
            // "security_mismatch" becomes
            // "screen.jalvoto_smartphones.bank.create.result.security_mismatch".
            this.showError(result);
            // Only an unavailable transfer id clears that field. The name is always kept, and both
            // security codes are always cleared.
            if (result.equals("transfer_id_unavailable")) this.transferIdDraft = "";
            this.securityDraft = "";
            this.securityConfirmationDraft = "";
            this.m_232761_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = this.phoneX + 14;
        int right = this.phoneX + this.phoneWidth - 14;
        // Card behind the intro text, coloured for the current theme, with a 4 px green strip
        // along its top.
        graphics.m_280509_(left, this.phoneY + 53, right, this.phoneY + 82,
                this.isDarkTheme() ? 0xFF193229 : 0xFFE7F1E7);
        graphics.m_280509_(left, this.phoneY + 53, right, this.phoneY + 57, 0xFF4DAA72);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.renderHeader(graphics);
        PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.create.intro"),
                this.phoneX + this.phoneWidth / 2, this.phoneY + 61, this.phoneWidth - 36, 2,
                this.secondaryTextColor());
        this.drawLabel(graphics, "name", this.phoneY + 90);
        this.drawLabel(graphics, "transfer_id", this.phoneY + 144);
        this.drawLabel(graphics, "security_code", this.phoneY + 198);
        this.drawLabel(graphics, "confirm_security", this.phoneY + 252);
        // The status line is drawn only when it has text, in the error colour or the success
        // colour according to the error flag.
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_, this.status,
                    this.phoneX + this.phoneWidth / 2, this.phoneY + 333, this.phoneWidth - 34, 2,
                    this.error ? this.errorTextColor() : this.successTextColor());
        }
    }

    private void drawLabel(GuiGraphics graphics, String key, int y) {
        PhoneTextRenderer.drawString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.create." + key),
                this.phoneX + 20, y, this.contentTextColor(), false);
    }
}
