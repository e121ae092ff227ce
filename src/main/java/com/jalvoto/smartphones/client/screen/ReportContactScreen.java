/*
 * Lets the player report a contact: a reason is picked from a fixed list, optional details are
 * typed in, and two presses of the submit button send a ReportContactPayload to the server. The
 * reason, details and flags live in fields that m_7856_ reads each time it builds the widgets, so
 * they carry over a rebuild. The outcome comes back through ClientPhoneState. The render pass
 * notices a new reportRevision and turns reportResult into the status line and the button flag.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.ReportContactPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ReportContactScreen extends PhoneScreen {
    /**
     * Order matters: cycleReason steps through this list by index and wraps at both ends. Each
     * entry is also appended to a translation key for the reason label.
     */
    private static final List<String> REASONS = List.of(
            "spam", "harassment", "inappropriate", "scam", "other");

    private final PhoneSnapshot.Contact contact;
    private String reason = "spam";
    private String details = "";
    private EditBox detailsInput;
    private Button submitButton;
    private boolean confirming;
    private boolean submitted;
    private long observedReportRevision;
    private Component status = Component.m_237119_();
    private boolean error;

    public ReportContactScreen(PhoneSnapshot.Contact contact) {
        super(Component.m_237115_("screen.jalvoto_smartphones.report.title"));
        this.contact = contact;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Captured on every build, so a result that changed before this screen opened is not taken
        // as this report's outcome.
        observedReportRevision = ClientPhoneState.reportRevision();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(
                new ConversationOptionsScreen(contact)))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> cycleReason(-1))
                .bounds(phoneX + 20, phoneY + 110, 28, 24)
                .build());
        // The middle label also steps forward. Its text is read from reasonLabel only here, so it
        // changes only when the widgets are built again.
        m_142416_(PhoneButton.builder(reasonLabel(), button -> cycleReason(1))
                .bounds(phoneX + 53, phoneY + 110, phoneWidth - 106, 24)
                .build());
        m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> cycleReason(1))
                .bounds(phoneX + phoneWidth - 48, phoneY + 110, 28, 24)
                .build());
        detailsInput = new EditBox(f_96547_, phoneX + 20, phoneY + 166,
                phoneWidth - 40, 22,
                Component.m_237115_("screen.jalvoto_smartphones.report.details"));
        detailsInput.m_94199_(160);
        detailsInput.m_257771_(Component.m_237115_(
                "screen.jalvoto_smartphones.report.details_hint"));
        // Refills the new EditBox from details, so typed text survives a rebuild.
        detailsInput.m_94144_(details);
        detailsInput.m_94202_(0xFFF2F5F3);
        m_142416_(detailsInput);
        submitButton = m_142416_(PhoneButton.builder(Component.m_237115_(
                confirming ? "screen.jalvoto_smartphones.report.confirm"
                        : "screen.jalvoto_smartphones.report.submit"),
                button -> submit())
                .bounds(phoneX + 54, phoneY + 214, phoneWidth - 108, 24)
                .build());
        // Set from submitted, so a rebuild after sending keeps the value that submit gave the
        // flag.
        submitButton.f_93623_ = !submitted;
    }

    private void cycleReason(int direction) {
        if (detailsInput != null) {
            // Saves the typed text first, because m_7856_ creates a fresh EditBox and fills it
            // from details.
            details = detailsInput.m_94155_();
        }
        int current = REASONS.indexOf(reason);
        // floorMod wraps both ways. From spam at index 0 with direction -1, floorMod(-1, 5) is 4,
        // giving other. From other with +1, 5 wraps to 0.
        int next = Math.floorMod(current + direction, REASONS.size());
        reason = REASONS.get(next);
        // Changing the reason cancels a pending confirmation, so the next press asks again.
        confirming = false;
        m_232761_();
    }

    private Component reasonLabel() {
        return Component.m_237115_("screen.jalvoto_smartphones.report.reason." + reason);
    }

    private void submit() {
        details = detailsInput == null ? details : detailsInput.m_94155_();
        // Two-step send: the first press only sets confirming and shows a hint, and a second press
        // while confirming sends the report.
        if (!confirming) {
            confirming = true;
            status = Component.m_237115_("screen.jalvoto_smartphones.report.confirm_hint");
            m_232761_();
            return;
        }
        submitted = true;
        error = false;
        status = Component.m_237115_("screen.jalvoto_smartphones.report.sending");
        // Taken just before sending, so the next change in reportRevision is read as this report's
        // answer.
        observedReportRevision = ClientPhoneState.reportRevision();
        PacketDistributor.sendToServer(new ReportContactPayload(
                contact.id(), reason, details));
        submitButton.f_93623_ = false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY,
            float partialTick) {
        // Results are picked up on the render pass. Each new revision is handled once because the
        // field is updated straight away.
        if (observedReportRevision != ClientPhoneState.reportRevision()) {
            observedReportRevision = ClientPhoneState.reportRevision();
            String code = ClientPhoneState.reportResult();
            // Any code other than submitted counts as an error and leaves submitted false, which
            // sets the button flag back to true. Because confirming stays true, the next press
            // sends at once.
            error = !code.equals("submitted");
            submitted = code.equals("submitted");
            status = Component.m_237115_(
                    "screen.jalvoto_smartphones.report.result." + code);
            if (submitButton != null) {
                submitButton.f_93623_ = !submitted;
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237110_(
                "screen.jalvoto_smartphones.report.contact",
                ClientPhoneState.displayName(contact)),
                phoneX + phoneWidth / 2, phoneY + 61, contentTextColor());
        drawCenteredWrapped(graphics, Component.m_237115_(
                "screen.jalvoto_smartphones.report.explanation"),
                phoneY + 76, secondaryTextColor(), 2);
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_(
                "screen.jalvoto_smartphones.report.reason"),
                phoneX + 20, phoneY + 96, contentTextColor(), false);
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_(
                "screen.jalvoto_smartphones.report.details"),
                phoneX + 20, phoneY + 151, contentTextColor(), false);
        drawCenteredWrapped(graphics, Component.m_237115_(
                "screen.jalvoto_smartphones.report.privacy"),
                phoneY + 250, secondaryTextColor(), 3);
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + 306,
                    error ? errorTextColor() : warningTextColor());
        }
    }

    private void drawCenteredWrapped(GuiGraphics graphics, Component text,
            int y, int color, int maxLines) {
        List<FormattedCharSequence> lines = f_96547_.m_92923_(
                text, PhoneTextRenderer.availableWidth(phoneWidth - 42));
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, lines.get(i),
                    phoneX + phoneWidth / 2, y + i * 10, color);
        }
    }
}
