/*
 * A lock screen that requires the bank security code before BankScreen is shown. unlock checks the
 * code's format locally, sends a BankUnlockPayload and sets sending; m_86600_ then waits for the
 * unlock revision in ClientPhoneState to change. On success it replaces this screen with a new
 * BankScreen; on any other result it shows the result as an error and clears the box. Pressing
 * Enter in the code box runs the same unlock path. m_280273_ draws the card and crown beneath the
 * widgets, and m_88315_ draws the text on top.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankSecurity;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.BankUnlockPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class BankUnlockScreen extends BankPhoneScreen {
    private TypingEditBox codeInput;
    private boolean sending;
    private boolean error;
    private Component status = Component.m_237119_();
    /**
     * Set at construction, so only unlock results that arrive after this screen opened are acted
     * on.
     */
    private long observedRevision = ClientPhoneState.bankUnlockRevision();

    public BankUnlockScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.bank.unlock.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addBackButton();
        this.codeInput = new TypingEditBox(this.f_96547_, this.phoneX + 30, this.phoneY + 181,
                this.phoneWidth - 60, 24, Component.m_237115_("screen.jalvoto_smartphones.bank.security_code"));
        this.codeInput.m_94199_(8);
        // The filter accepts only up to eight digits, including the empty string; the masking
        // formatter below shows one bullet per digit.
        this.codeInput.m_94153_(text -> text.matches("\\d{0,8}"));
        this.codeInput.m_257771_(Component.m_237113_("••••"));
        this.codeInput.m_94149_((text, offset) -> Component.m_237113_("•".repeat(text.length())).m_7532_());
        this.codeInput.f_93623_ = !this.sending;
        m_142416_(this.codeInput);
        PhoneButton open = m_142416_(PhoneButton.builder(Component.m_237115_(this.sending
                ? "screen.jalvoto_smartphones.bank.unlock.opening"
                : "screen.jalvoto_smartphones.bank.unlock.open"), button -> unlock())
                .bounds(this.phoneX + 30, this.phoneY + 218, this.phoneWidth - 60, 25).build());
        open.f_93623_ = !this.sending;
        m_264313_(this.codeInput);
    }

    private void unlock() {
        // The code is read directly from the box rather than from a draft, because this screen
        // keeps no copy of it.
        String code = this.codeInput.m_94155_();
        if (!BankSecurity.validSecurityCode(code)) {
            showError("invalid_security_code");
            return;
        }
        // The error flag and status are cleared when the payload is sent, so an earlier error is
        // not shown while waiting.
        this.sending = true;
        this.error = false;
        this.status = Component.m_237119_();
        PacketDistributor.sendToServer(new BankUnlockPayload(code));
        m_232761_();
    }

    private void showError(String result) {
        this.error = true;
        this.status = Component.m_237115_("screen.jalvoto_smartphones.bank.result." + result);
        // Clearing the box on every error, whether local or from the server, means a rejected code
        // must always be typed again.
        this.codeInput.m_94144_("");
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Nothing happens until the server's result bumps the unlock revision; each new revision
        // is handled once.
        if (this.observedRevision == ClientPhoneState.bankUnlockRevision()) {
            return;
        }
        this.observedRevision = ClientPhoneState.bankUnlockRevision();
        this.sending = false;
        if (ClientPhoneState.bankUnlockResult().equals("success")) {
            // On success the screen is replaced and the method returns, skipping the error path
            // and m_232761_.
            this.f_96541_.m_91152_(new BankScreen());
            return;
        }
        showError(ClientPhoneState.bankUnlockResult());
        m_232761_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The null check covers key presses that come before m_7856_ has created the box. When the
        // condition holds, the key is handled here and not passed to the parent.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && this.codeInput != null && this.codeInput.m_93696_()) {
            unlock();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        int left = this.phoneX + 24;
        int right = this.phoneX + this.phoneWidth - 24;
        // A shadow offset 3 pixels right and down is drawn first, so the card drawn next covers
        // all of it except the offset edges.
        graphics.m_280509_(left + 3, this.phoneY + 68, right + 3, this.phoneY + 161, 0x44000000);
        graphics.m_280509_(left, this.phoneY + 65, right, this.phoneY + 158,
                isDarkTheme() ? 0xFF183329 : 0xFFE7F1E7);
        graphics.m_280509_(left, this.phoneY + 65, right, this.phoneY + 69, 0xFF4DAA72);
        BankScreen.renderCrown(graphics, this.phoneX + this.phoneWidth / 2 - 16, this.phoneY + 82);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.unlock.welcome"),
                this.phoneX + this.phoneWidth / 2, this.phoneY + 116, contentTextColor());
        PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.unlock.hint"),
                this.phoneX + this.phoneWidth / 2, this.phoneY + 135,
                this.phoneWidth - 76, 2, secondaryTextColor());
        PhoneTextRenderer.drawString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.bank.security_code"),
                this.phoneX + 30, this.phoneY + 168, contentTextColor(), false);
        // The status is drawn only when it has text; the error flag picks the error or success
        // colour.
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_, this.status,
                    this.phoneX + this.phoneWidth / 2, this.phoneY + 262,
                    this.phoneWidth - 48, 2, this.error ? errorTextColor() : successTextColor());
        }
    }
}
