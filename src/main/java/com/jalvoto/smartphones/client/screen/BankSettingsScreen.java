/*
 * Lets the user toggle whether the bank requires unlocking on open, and submits that choice
 * together with a security code. The toggle flips requireUnlock locally and calls m_232761_, while
 * codeDraft carries the typed code across each m_7856_ rebuild. save() checks the code with
 * BankSecurity, marks saving and sends SaveBankSettingsPayload to the server. m_86600_ waits for
 * ClientPhoneState.bankSettingsRevision() to change, then clears saving, shows the result and
 * empties the draft.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankSecurity;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveBankSettingsPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class BankSettingsScreen extends BankPhoneScreen {
    /**
     * Seeded from the snapshot in the constructor and changed only locally until a save is sent.
     */
    private boolean requireUnlock;
    private TypingEditBox codeInput;
    /**
     * Holds the typed code so rebuilding the widgets does not lose it.
     */
    private String codeDraft = "";
    private boolean saving;
    private boolean error;
    private Component status = Component.m_237119_();
    /**
     * Captured at construction, so any settings result that arrives after the screen opens counts
     * as a reply.
     */
    private long observedRevision = ClientPhoneState.bankSettingsRevision();

    public BankSettingsScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.bank.settings.title"));
        requireUnlock = ClientPhoneState.get().bank().requireUnlockOnOpen();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new BankScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        PhoneButton toggle = m_142416_(PhoneButton.builder(Component.m_237115_(
                        requireUnlock
                                ? "screen.jalvoto_smartphones.bank.settings.unlock_on"
                                : "screen.jalvoto_smartphones.bank.settings.unlock_off"),
                button -> {
                    // The current text is copied before the flip and rebuild; codeInput is null
                    // only before the first m_7856_.
                    codeDraft = codeInput == null ? codeDraft : codeInput.m_94155_();
                    requireUnlock = !requireUnlock;
                    status = Component.m_237119_();
                    m_232761_();
                }).bounds(phoneX + 20, phoneY + 102, phoneWidth - 40, 30).build());
        toggle.f_93623_ = !saving;
        codeInput = new TypingEditBox(f_96547_, phoneX + 20, phoneY + 220,
                phoneWidth - 40, 23,
                Component.m_237115_("screen.jalvoto_smartphones.bank.security_code"));
        codeInput.m_94199_(8);
        // The filter accepts zero to eight digits, so the empty string passes and anything
        // non-numeric is rejected.
        codeInput.m_94153_(value -> value.matches("\\d{0,8}"));
        codeInput.m_257771_(Component.m_237113_("••••"));
        // Each typed character is shown as one bullet, so the display length matches the code but
        // not its digits.
        codeInput.m_94149_((value, start) -> Component.m_237113_("•".repeat(value.length()))
                .m_7532_());
        // Restores the draft saved by the toggle or by save() after a rebuild.
        codeInput.m_94144_(codeDraft);
        codeInput.f_93623_ = !saving;
        m_142416_(codeInput);
        PhoneButton save = m_142416_(PhoneButton.builder(Component.m_237115_(
                        saving ? "screen.jalvoto_smartphones.bank.settings.saving"
                                : "screen.jalvoto_smartphones.bank.settings.save"),
                button -> save()).bounds(phoneX + 20, phoneY + 251, phoneWidth - 40, 25).build());
        save.f_93623_ = !saving;
    }

    private void save() {
        codeDraft = codeInput.m_94155_();
        // An invalid code only sets the error status: no packet is sent and saving stays false.
        if (!BankSecurity.validSecurityCode(codeDraft)) {
            error = true;
            status = Component.m_237115_("screen.jalvoto_smartphones.bank.result.invalid_security_code");
            return;
        }
        saving = true;
        error = false;
        status = Component.m_237119_();
        // The packet is sent before m_232761_, so the rebuilt controls pick up saving = true.
        PacketDistributor.sendToServer(new SaveBankSettingsPayload(requireUnlock, codeDraft));
        m_232761_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Until the revision moves, saving stays true and the controls stay as built.
        if (observedRevision == ClientPhoneState.bankSettingsRevision()) {
            return;
        }
        observedRevision = ClientPhoneState.bankSettingsRevision();
        saving = false;
        String result = ClientPhoneState.bankSettingsResult();
        // Any result other than "success" becomes a key under bank.result. For example,
        // "invalid_security_code" maps to the same key save() uses for local validation.
        error = !result.equals("success");
        status = Component.m_237115_(result.equals("success")
                ? "screen.jalvoto_smartphones.bank.settings.saved"
                : "screen.jalvoto_smartphones.bank.result." + result);
        // The draft is cleared on both success and failure, so the code must be retyped.
        codeDraft = "";
        m_232761_();
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        int left = phoneX + 14;
        int right = phoneX + phoneWidth - 14;
        graphics.m_280509_(left, phoneY + 59, right, phoneY + 153,
                isDarkTheme() ? 0xFF26302C : 0xFFF3F5F0);
        // The accent stripe's colour follows the pending requireUnlock value, not the saved one.
        graphics.m_280509_(left, phoneY + 59, left + 4, phoneY + 153,
                requireUnlock ? 0xFF4DAA72 : 0xFF9A8461);
        graphics.m_280509_(left, phoneY + 167, right, phoneY + 286,
                isDarkTheme() ? 0xFF2D3028 : 0xFFFFF7DF);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.settings.entry_security"),
                phoneX + 24, phoneY + 72, contentTextColor(), false);
        PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.settings.entry_hint"),
                phoneX + phoneWidth / 2, phoneY + 138,
                phoneWidth - 48, 2, secondaryTextColor());
        PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.settings.confirm_hint"),
                phoneX + phoneWidth / 2, phoneY + 177,
                phoneWidth - 50, 2, warningTextColor());
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.security_code"),
                phoneX + 20, phoneY + 207, contentTextColor(), false);
        // The error flag from save() or m_86600_ picks the status colour.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + 296,
                    phoneWidth - 40, 2, error ? errorTextColor() : successTextColor());
        }
    }
}
