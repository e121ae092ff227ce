/*
 * Builds a validated, immutable Marketplace offer and gives per-viewer copies of it. The public
 * constructor normalizes the text, checks price and item, copies the stack, and records the
 * stack's registry id, count and name from that copy. load sends saved NBT through the same
 * constructor, so saved data must meet the same rules. The private constructor reuses every field
 * of a source listing and swaps only the seller identity, for viewerCopy. normalizeTitle and
 * normalizeDescription are public and are the same steps the constructor applies.
 */
package com.jalvoto.smartphones.data;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A Marketplace offer holding the sold stack in escrow. The stack lives only on the server: it is
 * transient, so the Gson snapshot carries the item id, count and name instead, and displayItem()
 * rebuilds a stack from the item registry on the client.
 */
public final class MarketplaceListing {
    /**
     * Caps counted in characters, applied after normalization and strip.
     */
    private static final int MAX_TITLE_LENGTH = 48;
    private static final int MAX_DESCRIPTION_LENGTH = 320;
    private static final int MAX_NAME_LENGTH = 48;
    // Anonymous listings show this id and no name to everyone but the seller.
    private static final UUID HIDDEN_SELLER = new UUID(0L, 0L);

    private final UUID id;
    private final UUID sellerId;
    private final String sellerName;
    private final String title;
    private final String description;
    /**
     * For a listing built by the public constructor, always within
     * 1..BankCurrency.MAX_TRANSFER_CENTS.
     */
    private final long priceCents;
    /**
     * Negative inputs are raised to 0.
     */
    private final long createdAt;
    private final boolean anonymous;
    /**
     * Registry key as text, which displayItem parses back to find the item.
     */
    private final String itemId;
    private final int itemCount;
    private final String itemName;
    private final transient ItemStack escrowItem;

    /**
     * Throws IllegalArgumentException for a missing id or seller, a title or description that is
     * blank once normalized, a price outside 1..MAX_TRANSFER_CENTS, or an empty or unregistered
     * item. The stack is copied.
     */
    public MarketplaceListing(UUID id, UUID sellerId, String sellerName, String title, String description,
                              long priceCents, long createdAt, boolean anonymous, ItemStack escrowItem) {
        if (id == null || sellerId == null) throw new IllegalArgumentException("missing Marketplace listing id");
        // Blank checks run on the normalized text, so input made only of spaces or control
        // characters counts as blank.
        String normalizedTitle = normalizeTitle(title);
        String normalizedDescription = normalizeDescription(description);
        if (normalizedTitle.isBlank() || normalizedDescription.isBlank()) {
            throw new IllegalArgumentException("blank Marketplace listing text");
        }
        // For example, 0 and -100 fail, 1 and MAX_TRANSFER_CENTS pass, and MAX_TRANSFER_CENTS plus
        // one fails.
        if (priceCents <= 0L || priceCents > BankCurrency.MAX_TRANSFER_CENTS) {
            throw new IllegalArgumentException("Marketplace price outside limits");
        }
        if (escrowItem == null || escrowItem.m_41619_()) {
            throw new IllegalArgumentException("empty Marketplace escrow item");
        }
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(escrowItem.m_41720_());
        if (key == null) throw new IllegalArgumentException("unregistered Marketplace escrow item");
        this.id = id;
        this.sellerId = sellerId;
        this.sellerName = limit(sellerName, MAX_NAME_LENGTH);
        this.title = normalizedTitle;
        this.description = normalizedDescription;
        this.priceCents = priceCents;
        this.createdAt = Math.max(0L, createdAt);
        this.anonymous = anonymous;
        // Copied, so later changes to the caller's stack do not change the escrow. The count and
        // name below are read from this copy.
        this.escrowItem = escrowItem.m_41777_();
        this.itemId = key.toString();
        this.itemCount = this.escrowItem.m_41613_();
        this.itemName = this.escrowItem.m_41786_().getString();
    }

    /**
     * No validation here, since the source has already passed it. The escrow stack reference is
     * shared, and the accessors only hand out copies of it.
     */
    private MarketplaceListing(MarketplaceListing source, UUID sellerId, String sellerName) {
        this.id = source.id;
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        this.title = source.title;
        this.description = source.description;
        this.priceCents = source.priceCents;
        this.createdAt = source.createdAt;
        this.anonymous = source.anonymous;
        this.itemId = source.itemId;
        this.itemCount = source.itemCount;
        this.itemName = source.itemName;
        this.escrowItem = source.escrowItem;
    }

    public UUID id() { return id; }
    public UUID sellerId() { return sellerId; }
    /**
     * The null checks in these accessors cover listings decoded from a snapshot that lacks the
     * field.
     */
    public String sellerName() { return sellerName == null ? "" : sellerName; }
    public String title() { return title == null ? "" : title; }
    public String description() { return description == null ? "" : description; }
    public long priceCents() { return priceCents; }
    public long createdAt() { return createdAt; }
    public boolean anonymous() { return anonymous; }
    public int itemCount() { return itemCount; }
    public String itemName() { return itemName == null ? "" : itemName; }

    /**
     * Server side: a copy of the escrowed stack. A listing decoded from a snapshot has none and
     * gives the empty stack.
     */
    public ItemStack escrowItem() {
        // A fresh copy each time, so callers cannot change the escrowed stack through the result.
        return escrowItem == null ? ItemStack.f_41583_ : escrowItem.m_41777_();
    }

    /**
     * The escrowed stack when present, else a plain stack of the registered item and count (the
     * item's NBT is not in the snapshot). Unknown ids give the empty stack.
     */
    public ItemStack displayItem() {
        if (escrowItem != null) return escrowItem.m_41777_();
        // A null key from parsing, or a count of zero or less, yields the empty stack.
        ResourceLocation key = itemId == null ? null : ResourceLocation.m_135820_(itemId);
        if (key == null || itemCount <= 0) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.f_257033_.m_7745_(key);
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item);
        // The lookup result is checked twice: for null, and for producing an empty stack.
        if (stack.m_41619_()) return ItemStack.f_41583_;
        // The count comes from the snapshot, for example 16 for a listing of 16 items.
        stack.m_41764_(itemCount);
        return stack;
    }

    public long unitPriceCents() {
        // Divides the total by itemCount in BankCurrency.unitPrice, which decides the rounding.
        return BankCurrency.unitPrice(priceCents, itemCount);
    }

    /**
     * The listing as one viewer may see it: unchanged for the seller and for open listings; for
     * anyone else an anonymous listing loses the seller's id and name.
     */
    public MarketplaceListing viewerCopy(UUID viewer) {
        // Always returns a new object through the sharing constructor, even when nothing is
        // hidden.
        if (!anonymous || sellerId.equals(viewer)) return new MarketplaceListing(this, sellerId, sellerName);
        // The empty name is written directly and skips limit.
        return new MarketplaceListing(this, HIDDEN_SELLER, "");
    }

    /**
     * Control characters become spaces, whitespace runs collapse, then the text is stripped and
     * cut to 48 characters. Null gives "".
     */
    public static String normalizeTitle(String value) {
        if (value == null) return "";
        // For example, " Big\tsale\n\n now " becomes "Big sale now": tab and newlines turn into
        // spaces, the runs collapse, and the edges are stripped.
        return limit(value.replaceAll("\\p{Cntrl}", " ").replaceAll("\\s+", " "), MAX_TITLE_LENGTH);
    }

    /**
     * Keeps line breaks (at most one blank line in a row); other control characters become
     * spaces. Stripped and cut to 320 characters. Null gives "".
     */
    public static String normalizeDescription(String value) {
        if (value == null) return "";
        // Line endings are unified to \n first, so the later rules see one form. Tabs have already
        // become spaces when trailing blanks are removed before each newline. For example, "a
        // \r\n\r\n\r\nb" becomes "a\n\nb".
        String clean = value.replace("\r\n", "\n").replace('\r', '\n')
                .replaceAll("[\\p{Cntrl}&&[^\n]]", " ")
                .replaceAll("[ \\t]+\n", "\n")
                .replaceAll("\n{3,}", "\n\n");
        return limit(clean, MAX_DESCRIPTION_LENGTH);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128362_("sellerId", sellerId);
        tag.m_128359_("sellerName", sellerName());
        tag.m_128359_("title", title());
        tag.m_128359_("description", description());
        tag.m_128356_("priceCents", priceCents);
        tag.m_128356_("createdAt", createdAt);
        tag.m_128379_("anonymous", anonymous);
        // Uses the copy from escrowItem(), so a listing without an escrow stack writes the empty
        // stack.
        tag.m_128365_("item", escrowItem().m_41739_(new CompoundTag()));
        return tag;
    }

    /**
     * Throws when the listing is invalid, including an item that no longer resolves; the
     * saved-data loader quarantines such entries.
     */
    public static MarketplaceListing load(CompoundTag tag) {
        // The item entry must be present as a compound. Every other field is left to the
        // constructor's checks.
        if (!tag.m_128403_("id") || !tag.m_128403_("sellerId") || !tag.m_128425_("item", 10)) {
            throw new IllegalArgumentException("incomplete Marketplace listing");
        }
        // Name, createdAt and the item fields are derived again: the constructor trims and clamps,
        // and the item id, count and name are read from the loaded stack.
        return new MarketplaceListing(tag.m_128342_("id"), tag.m_128342_("sellerId"), tag.m_128461_("sellerName"),
                tag.m_128461_("title"), tag.m_128461_("description"), tag.m_128454_("priceCents"),
                tag.m_128454_("createdAt"), tag.m_128471_("anonymous"),
                ItemStack.m_41712_(tag.m_128469_("item")));
    }

    private static String limit(String value, int maxLength) {
        if (value == null) return "";
        String clean = value.strip();
        // The cut text is stripped again, so a cut that lands after a space leaves no trailing
        // blank. For example, a title whose 48th character is a space ends after 47 characters.
        return clean.length() <= maxLength ? clean : clean.substring(0, maxLength).strip();
    }
}
