/*
 * Holds one buyer-seller thread with NBT save and load and per-viewer copies. The constructor
 * rejects missing ids and trims names. addMessage is how messages enter, both at runtime and
 * during load, so every stored message passes the sender check and can only move updatedAt
 * forward. viewerCopy builds a separate conversation with the seller's identity rewritten when
 * needed. notificationId depends only on the listing and the buyer.
 */
package com.jalvoto.smartphones.data;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * The buyer-seller chat about one listing; there is at most one per listing and buyer. Messages
 * are kept oldest first.
 */
public final class MarketplaceConversation {
    /**
     * Applied after strip. A 60-character name keeps its first 48 characters.
     */
    private static final int MAX_NAME_LENGTH = 48;
    // Stands in for the seller of an anonymous listing in the buyer's copy.
    private static final UUID HIDDEN_SELLER = new UUID(0L, 0L);
    private static final String ANONYMOUS_NAME = "__marketplace_anonymous__";

    private final UUID listingId;
    private final UUID buyerId;
    private final String buyerName;
    private final UUID sellerId;
    private final String sellerName;
    /**
     * Kept in the order added: addMessage appends and never sorts by sentAt.
     */
    private final List<MarketplaceChatMessage> messages = new ArrayList<>();
    /**
     * Starts at 0 and only grows: it holds the latest sentAt seen, or a larger saved value.
     */
    private long updatedAt;

    public MarketplaceConversation(UUID listingId, UUID buyerId, String buyerName, UUID sellerId, String sellerName) {
        // Null ids throw. Null names are accepted and become "" through limit.
        if (listingId == null || buyerId == null || sellerId == null) {
            throw new IllegalArgumentException("missing Marketplace conversation id");
        }
        this.listingId = listingId;
        this.buyerId = buyerId;
        this.buyerName = limit(buyerName);
        this.sellerId = sellerId;
        this.sellerName = limit(sellerName);
    }

    public UUID listingId() { return listingId; }
    public UUID buyerId() { return buyerId; }
    public String buyerName() { return buyerName == null ? "" : buyerName; }
    public UUID sellerId() { return sellerId; }
    public String sellerName() { return sellerName == null ? "" : sellerName; }
    public long updatedAt() { return updatedAt; }

    public List<MarketplaceChatMessage> messages() {
        // A copy decoded from a snapshot without the list has a null field.
        return messages == null ? List.of() : List.copyOf(messages);
    }

    public UUID notificationId() {
        return notificationId(listingId, buyerId);
    }

    /**
     * Stable id for this conversation's notifications, derived from the listing and buyer, so
     * server and client compute the same value.
     */
    public static UUID notificationId(UUID listingId, UUID buyerId) {
        // nameUUIDFromBytes gives a name-based UUID, so the same listing and buyer always produce
        // the same id. The input is "marketplace:" followed by both UUIDs separated by a colon.
        return UUID.nameUUIDFromBytes(("marketplace:" + listingId + ":" + buyerId).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only the buyer or the seller may write here; anything else throws IllegalArgumentException.
     * updatedAt never moves back.
     */
    public void addMessage(MarketplaceChatMessage message) {
        if (message == null) throw new IllegalArgumentException("missing Marketplace chat message");
        // Matching is by UUID only: a message from either party's id is accepted whatever name it
        // carries.
        if (!message.senderId().equals(buyerId) && !message.senderId().equals(sellerId)) {
            throw new IllegalArgumentException("Marketplace chat sender is not part of the conversation");
        }
        messages.add(message);
        // For example, with updatedAt 500 and a message sent at 300, the message is appended but
        // updatedAt stays 500.
        updatedAt = Math.max(updatedAt, message.sentAt());
    }

    /**
     * The conversation as one viewer may see it. For the buyer of an anonymous listing the
     * seller's id is hidden, the seller's name becomes the anonymous marker, and so do the
     * seller's messages. Everyone else gets a plain copy.
     */
    public MarketplaceConversation viewerCopy(UUID viewer, boolean anonymousListing) {
        // The seller always sees the real identity, and everyone does when anonymousListing is
        // false. Any other viewer of an anonymous listing gets the hidden values.
        boolean hideSeller = anonymousListing && !sellerId.equals(viewer);
        // Goes through the public constructor, so the names pass through limit again. Names that
        // were already trimmed come out the same.
        MarketplaceConversation copy = new MarketplaceConversation(listingId, buyerId, buyerName,
                hideSeller ? HIDDEN_SELLER : sellerId, hideSeller ? ANONYMOUS_NAME : sellerName);
        // Messages are appended directly, skipping addMessage, so updatedAt is copied below rather
        // than recomputed. The buyer's messages are shared, not duplicated.
        for (MarketplaceChatMessage message : messages) {
            copy.messages.add(hideSeller && message.senderId().equals(sellerId)
                    ? new MarketplaceChatMessage(HIDDEN_SELLER, ANONYMOUS_NAME, message.body(), message.sentAt())
                    : message);
        }
        copy.updatedAt = updatedAt;
        return copy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("listingId", listingId);
        tag.m_128362_("buyerId", buyerId);
        // Names are written through the accessors, so a null field saves as "".
        tag.m_128359_("buyerName", buyerName());
        tag.m_128362_("sellerId", sellerId);
        tag.m_128359_("sellerName", sellerName());
        tag.m_128356_("updatedAt", updatedAt);
        ListTag messageList = new ListTag();
        messages.forEach(message -> messageList.add(message.save()));
        tag.m_128365_("messages", messageList);
        return tag;
    }

    /**
     * Messages are replayed through addMessage, so the sender check applies. A bad
     * message throws and the saved-data loader quarantines the whole conversation.
     */
    public static MarketplaceConversation load(CompoundTag tag) {
        // Any missing id key throws before the constructor runs.
        if (!tag.m_128403_("listingId") || !tag.m_128403_("buyerId") || !tag.m_128403_("sellerId")) {
            throw new IllegalArgumentException("incomplete Marketplace conversation");
        }
        MarketplaceConversation conversation = new MarketplaceConversation(tag.m_128342_("listingId"),
                tag.m_128342_("buyerId"), tag.m_128461_("buyerName"), tag.m_128342_("sellerId"),
                tag.m_128461_("sellerName"));
        // Each entry is cast to CompoundTag, and messages are re-added in their saved order.
        tag.m_128437_("messages", 10).forEach(entry ->
                conversation.addMessage(MarketplaceChatMessage.load((CompoundTag) entry)));
        // The saved value wins when it is later than every message, and negative saved values
        // become 0. For example, messages up to 700 with a saved 900 give 900, and a saved -5 with
        // no messages gives 0.
        conversation.updatedAt = Math.max(conversation.updatedAt, Math.max(0L, tag.m_128454_("updatedAt")));
        return conversation;
    }

    private static String limit(String value) {
        if (value == null) return "";
        String clean = value.strip();
        // Strip happens before measuring, so surrounding spaces do not count toward the 48.
        return clean.length() <= MAX_NAME_LENGTH ? clean : clean.substring(0, MAX_NAME_LENGTH);
    }
}
