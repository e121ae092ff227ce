/*
 * Lists the buyer conversations for one marketplace listing, five per page, with a back button to
 * that listing's detail screen. m_7856_ adds one thread button per conversation on the current
 * page, plus prev and next buttons when there is more than one page. m_86600_ compares
 * ClientPhoneState.revision() with the last one seen. On a change it calls m_232761_, or switches
 * to MarketplaceScreen once the listing is no longer in client state. The listing and its
 * conversations are looked up from ClientPhoneState on every call rather than stored.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.MarketplaceConversation;
import com.jalvoto.smartphones.data.MarketplaceListing;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class MarketplaceChatListScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 5;
    private final UUID listingId;
    private int page;
    /**
     * Revision last seen; m_7856_ records it, so the tick reacts only to changes after that point.
     */
    private long observedRevision;

    public MarketplaceChatListScreen(UUID listingId) {
        super(Component.m_237115_("screen.jalvoto_smartphones.marketplace.chats"));
        this.listingId = listingId;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new MarketplaceDetailScreen(listingId)))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());

        var threads = conversations();
        // Ceiling division with a floor of one page: 0 conversations gives 1 page, 5 gives 1, and
        // 6 gives 2.
        int pages = Math.max(1, (threads.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // page lives on the instance, so it is pulled back into range when conversations
        // disappear, e.g. page 1 with only 4 threads left becomes page 0.
        page = Math.min(page, pages - 1);
        int y = phoneY + 92;
        // The long cast keeps the skip count from being computed in int.
        for (var conversation : threads.stream().skip(page * (long) PAGE_SIZE)
                .limit(PAGE_SIZE).toList()) {
            m_142416_(new MarketplaceChatThreadButton(phoneX + 14, y, phoneWidth - 28,
                    conversation, () -> f_96541_.m_91152_(
                            new MarketplaceChatScreen(listingId, conversation.buyerId()))));
            y += 47;
        }

        if (pages > 1) {
            // Both arrows are added whenever there are several pages; f_93623_ is false for prev
            // on the first page and for next on the last.
            m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                            button -> { page--; m_232761_(); })
                    .bounds(phoneX + 14, phoneY + phoneHeight - 28, 28, 18).build())
                    .f_93623_ = page > 0;
            m_142416_(PhoneButton.builder(Component.m_237113_("›"),
                            button -> { page++; m_232761_(); })
                    .bounds(phoneX + phoneWidth - 42, phoneY + phoneHeight - 28, 28, 18).build())
                    .f_93623_ = page + 1 < pages;
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (observedRevision == ClientPhoneState.revision()) {
            return;
        }
        observedRevision = ClientPhoneState.revision();
        // A missing listing after a state change means it is gone from the client's marketplace
        // list, so the screen leaves instead of rebuilding around nothing.
        if (listing() == null) {
            f_96541_.m_91152_(new MarketplaceScreen());
        } else {
            m_232761_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        var listing = listing();
        // Stops after the header when the listing is missing, which covers frames before the next
        // tick switches screens.
        if (listing == null) {
            return;
        }
        fillPixelRounded(graphics, phoneX + 14, phoneY + 52, phoneX + phoneWidth - 14, phoneY + 83,
                isDarkTheme() ? 0xFF352B24 : 0xFFFFE9D4);
        PhoneTextRenderer.drawClippedString(graphics, f_96547_, listing.title(), phoneX + 24,
                phoneY + 59, phoneWidth - 48, contentTextColor());
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237110_(
                        "screen.jalvoto_smartphones.marketplace.chat.interested", conversations().size()),
                phoneX + 24, phoneY + 72, secondaryTextColor(), false);
        if (conversations().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.no_conversations"),
                    phoneX + phoneWidth / 2, phoneY + 157, secondaryTextColor());
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.marketplace.chat.no_conversations_hint"),
                    phoneX + phoneWidth / 2, phoneY + 176, phoneWidth - 54, 2, secondaryTextColor());
        }
    }

    private MarketplaceListing listing() {
        return ClientPhoneState.get().marketplace().stream()
                .filter(value -> value.id().equals(listingId)).findFirst().orElse(null);
    }

    private List<MarketplaceConversation> conversations() {
        return ClientPhoneState.get().marketplaceChats().stream()
                .filter(value -> value.listingId().equals(listingId)).toList();
    }

    /**
     * Three overlapping fills give stepped corners. The full-height strip is inset 3 px at the
     * sides, the middle one 1 px at the sides and 2 px top and bottom, and the full-width one 3 px
     * top and bottom.
     */
    private static void fillPixelRounded(GuiGraphics g, int left, int top, int right,
                                         int bottom, int color) {
        g.m_280509_(left + 3, top, right - 3, bottom, color);
        g.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        g.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
