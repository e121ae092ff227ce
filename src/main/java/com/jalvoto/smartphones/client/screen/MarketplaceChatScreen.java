/*
 * Shows and sends the negotiation messages for one listing and one buyer, reading listing,
 * conversation and results from ClientPhoneState each time instead of keeping its own copy.
 * Building the widgets dismisses this conversation's notifications and adds three quick-reply
 * buttons that fill the draft, plus the input and send button. send() posts a
 * SendMarketplaceChatMessagePayload and marks the screen as sending. m_86600_ then watches
 * ClientPhoneState.marketplaceActionRevision for a result on this listing, which clears the draft
 * or shows an error. Rendering stacks the newest messages against the bottom of a fixed 197-pixel
 * area.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.MarketplaceChatMessage;
import com.jalvoto.smartphones.data.MarketplaceConversation;
import com.jalvoto.smartphones.data.MarketplaceListing;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.DismissNotificationsPayload;
import com.jalvoto.smartphones.network.payload.SendMarketplaceChatMessagePayload;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/** Quick negotiation chat associated with one listing and one buyer. */
public final class MarketplaceChatScreen extends PhoneScreen {
    /**
     * The pattern is applied in the system default zone, so message times follow the client's
     * local clock.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm")
            .withZone(ZoneId.systemDefault());
    private final UUID listingId;
    private final UUID buyerId;
    private TypingEditBox input;
    private String draft = "";
    /**
     * True from a send until an action result for this listing arrives. It blocks further sends
     * and disables the input and send button whenever the widgets are rebuilt.
     */
    private boolean sending;
    private Component status = Component.m_237119_();
    private boolean error;
    /**
     * Last ClientPhoneState.revision() seen. A change makes m_86600_ check that the listing still
     * exists.
     */
    private long observedRevision;
    /**
     * Taken at construction, so a result recorded before this screen opened is not mistaken for
     * the answer to its own send.
     */
    private long observedActionRevision = ClientPhoneState.marketplaceActionRevision();

    public MarketplaceChatScreen(UUID listingId, UUID buyerId) {
        super(Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.title"));
        this.listingId = listingId;
        this.buyerId = buyerId;
    }

    /**
     * Rebuilds every widget from the fields, so draft and sending survive a rebuild. The input is
     * refilled with draft, and both the input and the send button are disabled while sending.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Taken again on each rebuild, so only later revisions make m_86600_ recheck the listing.
        observedRevision = ClientPhoneState.revision();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> goBack())
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        PacketDistributor.sendToServer(DismissNotificationsPayload.conversation("marketplace", MarketplaceConversation.notificationId(listingId, buyerId)));

        // Three equal buttons start 14 pixels in, with 5-pixel gaps. For a phoneWidth of 200, each
        // is (200-44)/3 = 52 wide, at offsets 14, 71 and 128.
        int quickWidth = (phoneWidth - 44) / 3;
        addQuickReply("available", phoneX + 14, quickWidth);
        addQuickReply("offer", phoneX + 19 + quickWidth, quickWidth);
        addQuickReply("deal", phoneX + 24 + quickWidth * 2, quickWidth);

        input = new TypingEditBox(f_96547_, phoneX + 16, phoneY + 315,
                phoneWidth - 82, 23, Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.input"));
        input.m_94199_(160);
        input.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.hint"));
        input.m_94144_(draft);
        input.f_93623_ = !sending;
        m_142416_(input);
        m_142416_(PhoneButton.builder(
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.send"), button -> send())
                .bounds(phoneX + phoneWidth - 61, phoneY + 315, 45, 23).build()).f_93623_ = !sending;
    }

    /**
     * Each button overwrites draft with the translated quick_message text for its key, discarding
     * anything typed. The input is updated only if it already exists.
     */
    private void addQuickReply(String key, int x, int width) {
        m_142416_(PhoneButton.builder(
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.quick." + key), button -> {
                    draft = Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.quick_message." + key)
                            .getString();
                    if (input != null) {
                        input.m_94144_(draft);
                    }
                })
                .bounds(x, phoneY + 289, width, 18).build());
    }

    /**
     * The seller returns to the listing's chat list and anyone else to its detail screen. If the
     * listing is no longer in ClientPhoneState, the detail screen is chosen.
     */
    private void goBack() {
        MarketplaceListing listing = listing();
        if (listing != null && listing.sellerId().equals(ClientPhoneState.ownerId())) {
            f_96541_.m_91152_(new MarketplaceChatListScreen(listingId));
        } else {
            f_96541_.m_91152_(new MarketplaceDetailScreen(listingId));
        }
    }

    /**
     * Does nothing while a send is pending or before the input exists. The normalised body is kept
     * in draft, so it stays in the input if the server reports an error. A blank body sends
     * nothing.
     */
    private void send() {
        if (sending || input == null) return;
        draft = MarketplaceChatMessage.normalizeBody(input.m_94155_());
        if (draft.isBlank()) return;
        sending = true;
        error = false;
        status = Component.m_237119_();
        PacketDistributor.sendToServer(new SendMarketplaceChatMessagePayload(listingId, buyerId, draft));
        // The state above is set first so the rebuilt widgets come up disabled.
        m_232761_();
    }

    /**
     * Runs two independent checks. An action result for this listing ends the pending send, and
     * any state revision sends the player to MarketplaceScreen once the listing is gone.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        if (observedActionRevision != ClientPhoneState.marketplaceActionRevision()) {
            observedActionRevision = ClientPhoneState.marketplaceActionRevision();
            // Results for other listings still advance observedActionRevision but leave sending
            // unchanged. Only the listing id is compared, not the buyer.
            if (listingId.equals(ClientPhoneState.marketplaceListingId())) {
                String result = ClientPhoneState.marketplaceActionResult();
                sending = false;
                // Only "message_sent" counts as success. Any other result string becomes the
                // suffix of a marketplace.result translation key, shown in the error colour.
                if (result.equals("message_sent")) {
                    draft = "";
                    status = Component.m_237119_();
                    error = false;
                } else {
                    status = Component.m_237115_("screen.jalvoto_smartphones.marketplace.result." + result);
                    error = true;
                }
                m_232761_();
            }
        }
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            if (listing() == null) f_96541_.m_91152_(new MarketplaceScreen());
        }
    }

    /**
     * Enter or keypad Enter sends only while the input has focus; other keys go to the default
     * handling.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && input != null && input.m_93696_()) {
            send();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean isConversationWith(UUID otherListingId, UUID otherBuyerId) {
        return listingId.equals(otherListingId) && buyerId.equals(otherBuyerId);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        MarketplaceListing listing = listing();
        // Without the listing, only the header is drawn until a revision change lets m_86600_
        // leave the screen.
        if (listing == null) return;

        fillPixelRounded(graphics, phoneX + 12, phoneY + 52,
                phoneX + phoneWidth - 12, phoneY + 77,
                isDarkTheme() ? -13292764 : -5676);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.negotiating_with"),
                phoneX + 21, phoneY + 58, secondaryTextColor(), false);
        PhoneTextRenderer.drawClippedString(graphics, f_96547_, partnerName(listing),
                phoneX + 119, phoneY + 58, phoneWidth - 148, contentTextColor());

        renderMessages(graphics);

        // status is set to a non-empty message only by a failed action result.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_, status, phoneX + phoneWidth / 2,
                    phoneY + 278, phoneWidth - 34, error ? errorTextColor() : successTextColor());
        }
    }

    /**
     * Walks the messages from newest to oldest and sizes each card at 20 pixels plus 10 per
     * wrapped line, capped at three lines, with 5 pixels between cards. It stops when the next
     * card would exceed 197 pixels, but the newest card is always kept. The list is then reversed
     * so cards are drawn oldest first, and the top is shifted down by the unused space.
     */
    private void renderMessages(GuiGraphics graphics) {
        MarketplaceConversation conversation = conversation();
        List<MarketplaceChatMessage> messages = conversation == null ? List.of()
                : conversation.messages();
        if (messages.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.empty"),
                    phoneX + phoneWidth / 2, phoneY + 151, secondaryTextColor());
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.empty_hint"),
                    phoneX + phoneWidth / 2, phoneY + 170, phoneWidth - 54, 2, secondaryTextColor());
            return;
        }

        List<MessageCard> visible = new ArrayList<>();
        int used = 0;
        int available = 197;
        for (int index = messages.size() - 1; index >= 0; index--) {
            MarketplaceChatMessage message = messages.get(index);
            List<FormattedCharSequence> lines =
                    f_96547_.m_92923_(Component.m_237113_(message.body()),
                            PhoneTextRenderer.availableWidth(phoneWidth - 78));
            // Example: a body that wraps to five lines is capped at three, giving 20 + 30 = 50
            // pixels, or 55 of the 197 with its gap.
            int height = 20 + Math.min(3, lines.size()) * 10;
            if (!visible.isEmpty() && used + height + 5 > available) break;
            visible.add(new MessageCard(message, lines.stream().limit(3).toList(), height));
            used += height + 5;
        }
        Collections.reverse(visible);

        // Example: cards of 30 and 40 use 35 + 45 = 80, so drawing starts 117 pixels below phoneY
        // + 84.
        int y = phoneY + 84 + Math.max(0, available - used);
        for (MessageCard card : visible) {
            // Messages from the local owner are right-aligned and tinted differently.
            boolean mine = card.message().senderId().equals(ClientPhoneState.ownerId());
            int width = phoneWidth - 58;
            int x = mine ? phoneX + phoneWidth - width - 16 : phoneX + 16;
            int color = mine ? (isDarkTheme() ? -11978969 : -7998)
                    : (isDarkTheme() ? -14078934 : -986386);
            fillPixelRounded(graphics, x, y, x + width, y + card.height(), color);
            int textColor = contentTextColor();
            PhoneTextRenderer.drawClippedString(graphics, f_96547_,
                    MarketplaceSellerIdentity.displayStoredName(card.message().senderName()) + " · "
                            + TIME.format(Instant.ofEpochMilli(card.message().sentAt())),
                    x + 8, y + 5, width - 16, mine ? -2061749 : secondaryTextColor());
            int lineY = y + 17;
            for (FormattedCharSequence line : card.lines()) {
                PhoneTextRenderer.drawString(graphics, f_96547_, line, x + 8, lineY, textColor, false);
                lineY += 10;
            }
            y += card.height() + 5;
        }
    }

    /**
     * Linear search of the client's listings; returns null once the listing is no longer present.
     */
    private MarketplaceListing listing() {
        return ClientPhoneState.get().marketplace().stream()
                .filter(value -> value.id().equals(listingId)).findFirst().orElse(null);
    }

    /**
     * Matches on both listing and buyer, since one listing can have a conversation per buyer;
     * returns null when none is present.
     */
    private MarketplaceConversation conversation() {
        return ClientPhoneState.get().marketplaceChats().stream()
                .filter(value -> value.listingId().equals(listingId) && value.buyerId().equals(buyerId))
                .findFirst().orElse(null);
    }

    /**
     * The seller sees the buyer's name, falling back to "Jogador" while no conversation exists. A
     * buyer sees the seller's display name.
     */
    private String partnerName(MarketplaceListing listing) {
        MarketplaceConversation conversation = conversation();
        if (listing.sellerId().equals(ClientPhoneState.ownerId())) {
            return conversation == null ? "Jogador" : conversation.buyerName();
        }
        return MarketplaceSellerIdentity.displayName(listing);
    }

    /**
     * Three overlapping fills, inset 3, 1 and 0 pixels, cut the corners into steps that read as
     * rounded.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }

    /**
     * Layout for one message: at most three wrapped lines and the card height derived from them.
     */
    private record MessageCard(MarketplaceChatMessage message, List<FormattedCharSequence> lines, int height) {}
}
