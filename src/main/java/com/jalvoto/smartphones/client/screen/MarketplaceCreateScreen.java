/*
 * Builds the phone screen for listing the item held in the hand that is not holding the smartphone
 * on the marketplace. The editor collects a title, price, quantity, description and an anonymous
 * flag. Review validates them into preparedPrice and preparedQuantity and switches to a read-only
 * preview, from which publish sends a CreateMarketplaceListingPayload. The outcome arrives later
 * through ClientPhoneState, which m_86600_ polls by revision. Widgets are created anew in m_7856_,
 * so typed text survives only in the draft string fields, and captureDrafts must run before each
 * m_232761_ call that should keep it.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.BankCurrency;
import com.jalvoto.smartphones.data.MarketplaceListing;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.CreateMarketplaceListingPayload;
import com.jalvoto.smartphones.registry.ModItems;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class MarketplaceCreateScreen extends PhoneScreen {
    private TypingEditBox titleInput;
    private TypingEditBox priceInput;
    private TypingEditBox quantityInput;
    private CozyNoteEditBox descriptionInput;
    private String titleDraft = "";
    private String priceDraft = "";
    private String descriptionDraft = "";
    private String quantityDraft = "";
    /**
     * Written only by validateDrafts. Read by the preview and the payload, so they hold the last
     * values that passed validation.
     */
    private long preparedPrice;
    private int preparedQuantity;
    private boolean anonymousDraft;
    private boolean preview;
    /**
     * While true, m_7856_ sets f_93623_ to false on the form widgets, and publish refuses to send
     * again. Only showError clears it.
     */
    private boolean sending;
    private boolean error;
    private Component status = Component.m_237119_();
    /**
     * Taken when the screen is constructed, so a result recorded before this screen existed is not
     * treated as the answer to its own publish.
     */
    private long observedActionRevision = ClientPhoneState.marketplaceActionRevision();

    public MarketplaceCreateScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // In preview this only clears the flag and leaves the drafts alone, since no inputs were
        // rebuilt there to read from.
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
            if (preview) {
                preview = false;
                m_232761_();
            } else {
                f_96541_.m_91152_(new MarketplaceScreen());
            }
        }).bounds(phoneX + 10, appBarButtonY(), 24, 20).build());

        if (preview) {
            // Two buttons share the row with gaps of 5. For example, phoneWidth 200 gives half 78,
            // with Edit at phoneX+18..96 and Publish at phoneX+101..179.
            int half = (phoneWidth - 43) / 2;
            m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.edit"), button -> {
                preview = false;
                m_232761_();
            }).bounds(phoneX + 18, phoneY + 302, half, 24).build()).f_93623_ = !sending;
            m_142416_(PhoneButton.builder(Component.m_237115_(sending
                    ? "screen.jalvoto_smartphones.marketplace.create.publishing"
                    : "screen.jalvoto_smartphones.marketplace.create.confirm_publish"), button -> publish())
                    .bounds(phoneX + 23 + half, phoneY + 302, half, 24).build()).f_93623_ = !sending;
            // The preview builds no inputs, so the input fields keep their earlier objects, which
            // captureDrafts still reads.
            return;
        }

        m_142416_(PhoneButton.builder(Component.m_237115_(anonymousDraft
                        ? "screen.jalvoto_smartphones.marketplace.create.anonymous_on"
                        : "screen.jalvoto_smartphones.marketplace.create.anonymous_off"), button -> {
                    // Captured first so that text typed before the toggle is put back into the
                    // rebuilt inputs.
                    captureDrafts();
                    anonymousDraft = !anonymousDraft;
                    m_232761_();
                }).bounds(phoneX + 18, phoneY + 99, phoneWidth - 36, 19).build())
                .f_93623_ = !sending;

        titleInput = new TypingEditBox(f_96547_, phoneX + 18, phoneY + 134, phoneWidth - 36, 22,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.item_title"));
        titleInput.m_94199_(48);
        titleInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.item_hint"));
        titleInput.m_94144_(titleDraft);
        titleInput.f_93623_ = !sending;
        m_142416_(titleInput);

        priceInput = new TypingEditBox(f_96547_, phoneX + 18, phoneY + 176, phoneWidth - 147, 22,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.price"));
        priceInput.m_94199_(18);
        // Accepts only digits, dots, commas, spaces, 'C' and '$', up to 18 characters. Parsing
        // into cents is left to validateDrafts.
        priceInput.m_94153_(value -> value.matches("[0-9., C$]{0,18}"));
        priceInput.m_257771_(Component.m_237113_("C$ 0,00"));
        priceInput.m_94144_(priceDraft);
        priceInput.f_93623_ = !sending;
        m_142416_(priceInput);

        ItemStack selected = selectedItem();
        // Fills in the whole held stack only when the field is empty, so a quantity the user typed
        // is kept across rebuilds. For example, holding 32 items gives "32".
        if (quantityDraft.isBlank() && !selected.m_41619_()) {
            quantityDraft = Integer.toString(selected.m_41613_());
        }
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.max"), button -> {
            captureDrafts();
            ItemStack item = selectedItem();
            // An empty hand clears the quantity rather than writing "0". This button's f_93623_
            // follows whether an item is held, not sending.
            quantityDraft = item.m_41619_() ? "" : Integer.toString(item.m_41613_());
            m_232761_();
        }).bounds(phoneX + phoneWidth - 124, phoneY + 176, 46, 22).build()).f_93623_ = !selected.m_41619_();
        quantityInput = new TypingEditBox(f_96547_, phoneX + phoneWidth - 73, phoneY + 176, 55, 22,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.quantity"));
        quantityInput.m_94199_(3);
        // Three digits at most, so the largest quantity that can be entered is 999.
        quantityInput.m_94153_(value -> value.matches("\\d{0,3}"));
        quantityInput.m_94144_(quantityDraft);
        quantityInput.f_93623_ = !sending;
        m_142416_(quantityInput);

        descriptionInput = new CozyNoteEditBox(f_96547_, phoneX + 18, phoneY + 219, phoneWidth - 36, 64,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.description_hint"),
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.description"),
                this::descriptionPaperColor,
                this::descriptionTextColor,
                this::descriptionSegments);
        descriptionInput.setCharacterLimit(320);
        descriptionInput.setValue(descriptionDraft);
        // Keeps descriptionDraft current on every edit, unlike the other fields, which are copied
        // only by captureDrafts.
        descriptionInput.setValueListener(value -> descriptionDraft = value);
        descriptionInput.f_93623_ = !sending;
        m_142416_(descriptionInput);

        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.review"), button -> review())
                .bounds(phoneX + 18, phoneY + 302, phoneWidth - 36, 24)
                .build()).f_93623_ = !sending;
    }

    private void review() {
        captureDrafts();
        if (!validateDrafts()) {
            return;
        }
        preview = true;
        status = Component.m_237119_();
        error = false;
        m_232761_();
    }

    /**
     * Validates again even when coming from the preview, because selectedItem reads the live hands
     * and the held stack may have changed after review. On failure it drops back to the editor to
     * show the error.
     */
    private void publish() {
        if (sending) {
            return;
        }
        // In preview the inputs are not on screen, and the drafts were already captured when
        // review ran.
        if (!preview) {
            captureDrafts();
        }
        if (!validateDrafts()) {
            preview = false;
            m_232761_();
            return;
        }
        sending = true;
        error = false;
        status = Component.m_237119_();
        PacketDistributor.sendToServer(new CreateMarketplaceListingPayload(
                titleDraft, descriptionDraft, preparedPrice, preparedQuantity, anonymousDraft));
        m_232761_();
    }

    /**
     * Null checks cover calls made before m_7856_ has created the inputs.
     */
    private void captureDrafts() {
        if (titleInput != null) {
            titleDraft = titleInput.m_94155_();
        }
        if (priceInput != null) {
            priceDraft = priceInput.m_94155_();
        }
        if (quantityInput != null) {
            quantityDraft = quantityInput.m_94155_();
        }
        if (descriptionInput != null) {
            descriptionDraft = descriptionInput.getValue();
        }
    }

    /**
     * Checks run in a fixed order and the first failure sets the status. A price that parseCents
     * rejects becomes invalid_price. An empty or non-numeric quantity fails Integer.parseInt and
     * becomes invalid_quantity, as does one outside 1..stack count. For example, "20" with 16
     * items held is refused.
     */
    private boolean validateDrafts() {
        if (selectedItem().m_41619_()) {
            return showError("item_required");
        }
        if (MarketplaceListing.normalizeTitle(titleDraft).isBlank()) {
            return showError("invalid_title");
        }
        if (MarketplaceListing.normalizeDescription(descriptionDraft).isBlank()) {
            return showError("invalid_description");
        }
        try {
            preparedPrice = BankCurrency.parseCents(priceDraft);
        } catch (IllegalArgumentException exception) {
            return showError("invalid_price");
        }
        try {
            preparedQuantity = Integer.parseInt(quantityDraft);
        } catch (NumberFormatException exception) {
            return showError("invalid_quantity");
        }
        if (preparedQuantity <= 0 || preparedQuantity > selectedItem().m_41613_()) {
            return showError("invalid_quantity");
        }
        return true;
    }

    /**
     * Always returns false so validators can write return showError(...). It also clears sending,
     * which makes the form usable again after a server-side failure.
     */
    private boolean showError(String result) {
        sending = false;
        error = true;
        status = Component.m_237115_("screen.jalvoto_smartphones.marketplace.result." + result);
        return false;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Does nothing until ClientPhoneState records a new marketplace action. Each new revision
        // is handled once.
        if (observedActionRevision == ClientPhoneState.marketplaceActionRevision()) {
            return;
        }
        observedActionRevision = ClientPhoneState.marketplaceActionRevision();
        String result = ClientPhoneState.marketplaceActionResult();
        // Any result other than "success" is used as a translation key suffix under
        // marketplace.result, and the screen returns to the editor.
        if (result.equals("success")) {
            f_96541_.m_91152_(new MarketplaceScreen());
            return;
        }
        showError(result);
        preview = false;
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        if (preview) {
            renderPreview(graphics);
        } else {
            renderEditor(graphics);
        }
        // An empty status draws nothing. Otherwise the colour depends on error.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_, status, phoneX + phoneWidth / 2,
                    phoneY + 332, phoneWidth - 34, error ? errorTextColor() : successTextColor());
        }
    }

    private void renderEditor(GuiGraphics graphics) {
        ItemStack selected = selectedItem();
        int left = phoneX + 14;
        fillPixelRounded(graphics, left, phoneY + 51, phoneX + phoneWidth - 14, phoneY + 94,
                isDarkTheme() ? 0xFF292724 : 0xFFFFF1E2);
        if (!selected.m_41619_()) {
            graphics.m_280480_(selected, left + 12, phoneY + 62);
            graphics.m_280370_(f_96547_, selected, left + 12, phoneY + 62);
            PhoneTextRenderer.drawClippedString(graphics, f_96547_, selected.m_41786_(),
                    left + 37, phoneY + 59, phoneWidth - 82, contentTextColor());
            PhoneTextRenderer.drawClippedString(graphics, f_96547_,
                    Component.m_237110_("screen.jalvoto_smartphones.marketplace.create.in_other_hand",
                            selected.m_41613_()),
                    left + 37, phoneY + 76, phoneWidth - 82, secondaryTextColor());
        } else {
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.hold_item"),
                    phoneX + phoneWidth / 2, phoneY + 61, phoneWidth - 48, 2, warningTextColor());
        }
        drawLabel(graphics, "item_title", phoneY + 121);
        drawLabel(graphics, "price_short", phoneY + 163);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.quantity"),
                phoneX + phoneWidth - 124, phoneY + 163, contentTextColor(), false);
        drawLabel(graphics, "description", phoneY + 206);
    }

    /**
     * Shows the validated values (preparedPrice, preparedQuantity) next to the text drafts.
     */
    private void renderPreview(GuiGraphics graphics) {
        int left = phoneX + 18;
        int right = phoneX + phoneWidth - 18;
        ItemStack selected = selectedItem();
        fillPixelRounded(graphics, left, phoneY + 56, right, phoneY + 129,
                isDarkTheme() ? 0xFF352B24 : 0xFFFFE9D4);
        graphics.m_280509_(left, phoneY + 59, left + 4, phoneY + 126, 0xFFE08A4B);
        if (!selected.m_41619_()) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(left + 17, phoneY + 73, 0.0F);
            graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
            // The icon is drawn at twice the size from a stack built with m_255036_ and
            // preparedQuantity, rather than from the held stack.
            graphics.m_280480_(selected.m_255036_(preparedQuantity), 0, 0);
            graphics.m_280168_().m_85849_();
        }
        PhoneTextRenderer.drawClippedString(graphics, f_96547_, titleDraft, left + 62, phoneY + 67,
                phoneWidth - 108, contentTextColor());
        PhoneTextRenderer.drawClippedString(graphics, f_96547_,
                preparedQuantity + "× " + selected.m_41786_().getString(),
                left + 62, phoneY + 87, phoneWidth - 108, secondaryTextColor());
        PhoneTextRenderer.drawString(graphics, f_96547_, BankCurrency.format(preparedPrice), left + 62,
                phoneY + 108, 0xFFE08A4B, false);
        // The unit price is shown only when splitting makes sense, that is, for more than one
        // item.
        if (preparedQuantity > 1) {
            PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_,
                    Component.m_237110_("screen.jalvoto_smartphones.marketplace.unit_price",
                            BankCurrency.format(BankCurrency.unitPrice(preparedPrice, preparedQuantity))),
                    phoneX + phoneWidth / 2, phoneY + 132, phoneWidth - 44, secondaryTextColor());
        }
        PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                Component.m_237115_(anonymousDraft
                        ? "screen.jalvoto_smartphones.marketplace.create.preview_anonymous"
                        : "screen.jalvoto_smartphones.marketplace.create.preview_public"),
                phoneX + phoneWidth / 2, phoneY + 143, phoneWidth - 44, 2,
                anonymousDraft ? 0xFFE08A4B : secondaryTextColor());
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.create.review_title"),
                left, phoneY + 169, contentTextColor(), false);
        fillPixelRounded(graphics, left, phoneY + 186, right, phoneY + 254,
                isDarkTheme() ? 0xFF242321 : 0xFFFFFBF5);
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(descriptionDraft), PhoneTextRenderer.availableWidth(phoneWidth - 52));
        // At most five wrapped lines, 11 px apart: rows start at phoneY+196 through +240, inside
        // the box that ends at +254.
        for (int index = 0; index < Math.min(5, lines.size()); index++) {
            PhoneTextRenderer.drawString(graphics, f_96547_, lines.get(index), left + 8,
                    phoneY + 196 + index * 11, secondaryTextColor(), false);
        }
        PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.marketplace.create.escrow_notice", preparedQuantity),
                phoneX + phoneWidth / 2, phoneY + 268, phoneWidth - 44, 2, warningTextColor());
    }

    private void drawLabel(GuiGraphics graphics, String key, int y) {
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.create." + key),
                phoneX + 18, y, contentTextColor(), false);
    }

    private int descriptionPaperColor() {
        return isDarkTheme() ? 0xFF2C2926 : 0xFFFFF8EE;
    }

    private int descriptionTextColor() {
        return isDarkTheme() ? 0xFFF2ECE5 : 0xFF382D25;
    }

    // The item to sell is the one in the hand that is not holding the smartphone.
    private ItemStack selectedItem() {
        if (f_96541_.f_91074_ == null) {
            return ItemStack.f_41583_;
        }
        ItemStack main = f_96541_.f_91074_.m_21205_();
        ItemStack off = f_96541_.f_91074_.m_21206_();
        if (main.m_150930_(ModItems.SMARTPHONE.get())) {
            return off;
        }
        if (off.m_150930_(ModItems.SMARTPHONE.get())) {
            return main;
        }
        return !off.m_41619_() ? off : main;
    }

    /**
     * Three overlapping rectangles give stepped corners: the two edge rows are inset 3 px, the
     * next one 1 px, and from top+3 down to bottom-3 the fill is full width.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }

    /**
     * Clamps the requested range into the text before calling substring. For example, with length
     * 10, (-2, 15) becomes 0..10 and (8, 3) becomes an empty 8..8. It returns a single segment in
     * one style and colour, so the description has no mixed formatting.
     */
    private List<NoteFormatting.Segment> descriptionSegments(int begin, int end) {
        // Before the input exists, this falls back to the stored draft.
        String value = descriptionInput == null ? descriptionDraft : descriptionInput.getValue();
        int safeBegin = Math.max(0, Math.min(begin, value.length()));
        int safeEnd = Math.max(safeBegin, Math.min(end, value.length()));
        return List.of(new NoteFormatting.Segment(value.substring(safeBegin, safeEnd),
                new NoteFormatting.CharStyle(descriptionTextColor(), "minecraft:default", false, false, 1)));
    }
}
