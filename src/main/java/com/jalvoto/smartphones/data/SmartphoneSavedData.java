/*
 * Keeps the server's smartphone state: per-player phone data, groups, photo attachment metadata,
 * marketplace listings and marketplace conversations. Bank account creation, transfers and the
 * marketplace operations validate their inputs in a fixed order, return an outcome record with a
 * result code, and call m_77762_ only after a change succeeds. These bank and marketplace methods
 * are synchronized; the phone, group and attachment methods are not. m_7176_ writes every
 * collection under fixed keys, and load migrates that tag through SmartphoneDataMigrator and moves
 * entries that fail to load into a "recovery" tag. get returns the instance and runs
 * prepareAttachmentStorage, which moves legacy inline PNG bytes into ServerPhotoAttachmentStore
 * and reconciles the attachment metadata with the stored files.
 */
package com.jalvoto.smartphones.data;

import com.mojang.logging.LogUtils;
import com.jalvoto.smartphones.security.PhoneAbuseConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

public final class SmartphoneSavedData extends SavedData {
    /**
     * Name passed with the load function and the constructor in get, so every call on the same
     * server resolves to the same stored data.
     */
    private static final String FILE_NAME = "duskleaf_smartphone_phones";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keyed by player UUID; entries are created on demand by phone(), so a lookup for any player
     * adds an entry.
     */
    private final Map<UUID, PhoneData> phones = new HashMap<>();
    private final Map<UUID, PhoneGroup> groups = new HashMap<>();
    private final Map<UUID, PhotoAttachment> photoAttachments = new HashMap<>();
    /**
     * Insertion order is kept, but every public listing view sorts explicitly, so callers see
     * order from marketplaceListings() rather than from this map.
     */
    private final Map<UUID, MarketplaceListing> marketplaceListings = new LinkedHashMap<>();
    /**
     * At most one conversation exists per listing and buyer pair; appendMarketplaceMessage looks
     * up an existing pair before adding, and load moves duplicate pairs to recovery.
     */
    private final List<MarketplaceConversation> marketplaceConversations = new ArrayList<>();
    /**
     * PNG bytes found inline in older attachment entries during load, held only until
     * prepareAttachmentStorage writes them to the attachment store and clears this map.
     */
    private final Map<UUID, byte[]> legacyPhotoData = new HashMap<>();
    /**
     * The group limits are read only by canCreateGroup and canJoinAnotherGroup; createGroup itself
     * does not check them.
     */
    private static final int MAX_GROUPS_PER_PLAYER = 64;
    private static final int MAX_GROUPS_ON_SERVER = 4096;
    /**
     * The listing caps are checked in createMarketplaceListing, and the global cap is checked
     * again in load.
     */
    private static final int MAX_MARKETPLACE_LISTINGS = 200;
    private static final int MAX_MARKETPLACE_LISTINGS_PER_PLAYER = 8;
    private static final int MAX_MARKETPLACE_CONVERSATIONS = 2048;
    private static final int MAX_MARKETPLACE_CONVERSATIONS_PER_LISTING = 32;
    /**
     * Entries that failed to load, grouped under the same keys the main tag uses; m_7176_ writes
     * it back under "recovery", so quarantined data carries from one load to the next.
     */
    private CompoundTag recovery = new CompoundTag();
    /**
     * Stays 10 for an instance built by the constructor; load replaces it with the version the
     * migrator reports.
     */
    private int migrationSourceVersion = 10;
    /**
     * Makes prepareAttachmentStorage do its work once per instance, although get calls it on every
     * lookup.
     */
    private boolean attachmentStorageReady;

    /**
     * Never returns null. For an unknown player it inserts an empty PhoneData without calling
     * m_77762_ itself.
     */
    public PhoneData phone(UUID playerId) {
        return phones.computeIfAbsent(playerId, ignored -> new PhoneData());
    }

    /**
     * Matches the jalvotoSchemaVersion value written by m_7176_ and the version reported in load's
     * log line.
     */
    public int schemaVersion() { return 10; }

    public int migrationSourceVersion() { return migrationSourceVersion; }

    public int phoneCount() { return phones.size(); }

    public int groupCount() { return groups.size(); }

    public int photoAttachmentCount() { return photoAttachments.size(); }

    public int marketplaceListingCount() { return marketplaceListings.size(); }

    /**
     * Counts the keys of the recovered "players" compound plus the lengths of the four recovered
     * lists; load uses a nonzero total to decide whether to call m_77762_ and log.
     */
    public int recoveredEntryCount() {
        return recovery.m_128469_("players").m_128431_().size()
                + recovery.m_128437_("groups", 10).size()
                + recovery.m_128437_("photoAttachments", 10).size()
                + recovery.m_128437_("marketplaceListings", 10).size()
                + recovery.m_128437_("marketplaceConversations", 10).size();
    }

    /**
     * Creates the player's data if needed, applies the mutation, and calls m_77762_ whether or not
     * the mutation changed anything.
     */
    public void mutate(UUID playerId, Consumer<PhoneData> mutation) {
        mutation.accept(phone(playerId));
        m_77762_();
    }

    /**
     * Linear case-insensitive scan over every phone; returns null when nothing matches. When two
     * players share a username, the result depends on HashMap iteration order.
     */
    public UUID findPlayerByUsername(String username) {
        return phones.entrySet().stream()
                .filter(entry -> entry.getValue().messageProfile().username().equalsIgnoreCase(username))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    /**
     * Same scan as findPlayerByUsername, but over the stored Minecraft names.
     */
    public UUID findPlayerByMinecraftName(String name) {
        return phones.entrySet().stream()
                .filter(entry -> entry.getValue().minecraftName().equalsIgnoreCase(name))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    /**
     * Checks run in order, and the first failure is returned: an existing account, then the name,
     * transfer ID and security code, then ID uniqueness. For example, a name that normalizes to
     * blank returns "invalid_name" before the transfer ID is looked at. Synchronizing covers the
     * uniqueness check and the creation together against the other synchronized methods.
     */
    public synchronized BankAccountCreationOutcome createBankAccount(
            UUID playerId, String accountName, String transferId, String securityCode) {
        final var data = phone(playerId);
        if (data.bankAccountCreated()) {
            return BankAccountCreationOutcome.failed("already_created");
        }
        final var normalizedName = BankSecurity.normalizeAccountName(accountName);
        if (normalizedName.isBlank()) {
            return BankAccountCreationOutcome.failed("invalid_name");
        }
        final var normalizedId = BankCurrency.normalizeTransferId(transferId);
        if (normalizedId.isBlank()) {
            return BankAccountCreationOutcome.failed("invalid_transfer_id");
        }
        if (!BankSecurity.validSecurityCode(securityCode)) {
            return BankAccountCreationOutcome.failed("invalid_security_code");
        }
        // Only accounts of other players count, and the already normalized ID is compared exactly
        // against the stored IDs.
        if (bankAccountIdInUse(normalizedId, playerId)) {
            return BankAccountCreationOutcome.failed("transfer_id_unavailable");
        }
        // Credentials are derived only after every validation has passed; the PhoneData call can
        // still refuse, and that returns "invalid_account" without calling m_77762_.
        final var credentials = BankSecurity.createCredentials(securityCode);
        if (!data.createBankAccount(normalizedName, normalizedId, credentials)) {
            return BankAccountCreationOutcome.failed("invalid_account");
        }
        m_77762_();
        return new BankAccountCreationOutcome("success", normalizedId);
    }

    /**
     * Scans every phone. Players without a created bank account are skipped even if an ID string
     * is stored for them.
     */
    private boolean bankAccountIdInUse(String accountId, UUID exceptPlayerId) {
        return phones.entrySet().stream().anyMatch(entry ->
                !entry.getKey().equals(exceptPlayerId)
                        && entry.getValue().bankAccountCreated()
                        && entry.getValue().bankAccountId().equals(accountId));
    }

    /**
     * Normalizes the input first, so any spelling that normalizes to a stored ID matches it; input
     * that normalizes to blank returns null without scanning.
     */
    public synchronized UUID findPlayerByBankAccountId(String accountId) {
        final var normalized = BankCurrency.normalizeTransferId(accountId);
        if (normalized.isBlank()) {
            return null;
        }
        return phones.entrySet().stream()
                .filter(entry -> entry.getValue().bankAccountCreated()
                        && entry.getValue().bankAccountId().equals(normalized))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    /**
     * Every check runs before either balance is touched, so any failure leaves both accounts and
     * both histories unchanged. A valid amount lies in (0, MAX_TRANSFER_CENTS].
     */
    public synchronized BankTransferOutcome transfer(
            UUID senderId, String recipientAccountId, long amountCents, String securityCode, long createdAt) {
        if (amountCents <= 0L || amountCents > BankCurrency.MAX_TRANSFER_CENTS) {
            return BankTransferOutcome.failed("invalid_amount");
        }
        final var sender = phone(senderId);
        if (!sender.bankAccountCreated()) {
            return BankTransferOutcome.failed("account_required");
        }
        if (!sender.verifyBankSecurityCode(securityCode)) {
            return BankTransferOutcome.failed("invalid_security_code");
        }
        final var normalizedTarget = BankCurrency.normalizeTransferId(recipientAccountId);
        if (normalizedTarget.isBlank()) {
            return BankTransferOutcome.failed("invalid_account");
        }
        // Another synchronized method on the same object; because Java monitors are reentrant, the
        // nested call does not block.
        final var recipientId = findPlayerByBankAccountId(normalizedTarget);
        if (recipientId == null) {
            return BankTransferOutcome.failed("account_not_found");
        }
        // Checked after lookup, so an ID typed differently that normalizes to the sender's own
        // account is still refused.
        if (recipientId.equals(senderId)) {
            return BankTransferOutcome.failed("same_account");
        }
        final var recipient = phone(recipientId);
        if (sender.bankBalanceCents() < amountCents) {
            return BankTransferOutcome.failed("insufficient_funds");
        }
        // Comparing against MAX_BALANCE_CENTS minus the amount never forms the sum, so the check
        // cannot overflow a long. With a cap of 1000 and an amount of 300, a recipient holding 701
        // fails (701 > 700), while one holding 700 reaches exactly 1000.
        if (recipient.bankBalanceCents() > BankCurrency.MAX_BALANCE_CENTS - amountCents) {
            return BankTransferOutcome.failed("balance_limit");
        }
        // Display names are resolved before any balance changes, through accountName's fallback
        // chain.
        final var senderName = accountName(sender, sender.bankAccountId());
        final var recipientName = accountName(recipient, recipient.bankAccountId());
        sender.setBankBalanceCents(sender.bankBalanceCents() - amountCents);
        recipient.setBankBalanceCents(recipient.bankBalanceCents() + amountCents);
        final var transaction = new BankTransaction(
                UUID.randomUUID(), sender.bankAccountId(), senderName,
                recipient.bankAccountId(), recipientName, amountCents, createdAt);
        // The same transaction object, with a single random ID, goes into both histories.
        sender.addBankTransaction(transaction);
        recipient.addBankTransaction(transaction);
        m_77762_();
        return new BankTransferOutcome("success", recipientId, recipient.bankAccountId(), recipientName);
    }

    /**
     * Fallback order is bank account name, then Minecraft name, then phone owner name, then the
     * given fallback. For example, a blank account name and a Minecraft name of "Steve" gives
     * "Steve"; if all three are blank, the account ID passed as fallback is used.
     */
    private static String accountName(PhoneData data, String fallback) {
        if (!data.bankAccountName().isBlank()) {
            return data.bankAccountName();
        }
        if (!data.minecraftName().isBlank()) {
            return data.minecraftName();
        }
        if (!data.phoneOwnerName().isBlank()) {
            return data.phoneOwnerName();
        }
        return fallback;
    }

    /**
     * Result is "success" or a failure code. failed() fills recipientId with NO_PLAYER and both
     * strings with "", so no field is null on either path.
     */
    public record BankTransferOutcome(
            String result, UUID recipientId, String recipientAccountId, String recipientName) {
        private static final UUID NO_PLAYER = new UUID(0L, 0L);

        public static BankTransferOutcome failed(String result) {
            return new BankTransferOutcome(result, NO_PLAYER, "", "");
        }

        public boolean successful() { return result.equals("success"); }
    }

    /**
     * transferId holds the normalized ID on success and "" on failure.
     */
    public record BankAccountCreationOutcome(String result, String transferId) {
        public static BankAccountCreationOutcome failed(String result) {
            return new BankAccountCreationOutcome(result, "");
        }

        public boolean successful() { return result.equals("success"); }
    }

    /**
     * Validation order is title, description, price, the seller's bank account, the escrow item,
     * the per-seller cap, and then the global cap. A seller who already has 8 listings gets
     * "seller_limit" even when fewer than 200 listings exist.
     */
    public synchronized MarketplaceCreationOutcome createMarketplaceListing(
            UUID sellerId, String sellerName, String title, String description,
            long priceCents, long createdAt, boolean anonymous, ItemStack escrowItem) {
        final var normalizedTitle = MarketplaceListing.normalizeTitle(title);
        final var normalizedDescription = MarketplaceListing.normalizeDescription(description);
        if (normalizedTitle.isBlank()) {
            return MarketplaceCreationOutcome.failed("invalid_title");
        }
        if (normalizedDescription.isBlank()) {
            return MarketplaceCreationOutcome.failed("invalid_description");
        }
        // The price range is the same as for transfers: more than 0 and no more than
        // MAX_TRANSFER_CENTS.
        if (priceCents <= 0L || priceCents > BankCurrency.MAX_TRANSFER_CENTS) {
            return MarketplaceCreationOutcome.failed("invalid_price");
        }
        final var seller = phone(sellerId);
        if (!seller.bankAccountCreated()) {
            return MarketplaceCreationOutcome.failed("bank_required");
        }
        if (escrowItem == null || escrowItem.m_41619_()) {
            return MarketplaceCreationOutcome.failed("item_required");
        }
        // Counts this seller's listings by a linear scan over all listings.
        final var sellerListings = marketplaceListings.values().stream()
                .filter(listing -> listing.sellerId().equals(sellerId))
                .count();
        if (sellerListings >= MAX_MARKETPLACE_LISTINGS_PER_PLAYER) {
            return MarketplaceCreationOutcome.failed("seller_limit");
        }
        if (marketplaceListings.size() >= MAX_MARKETPLACE_LISTINGS) {
            return MarketplaceCreationOutcome.failed("market_full");
        }
        final MarketplaceListing listing;
        // An IllegalArgumentException from the listing constructor becomes "invalid_listing", and
        // nothing is stored.
        try {
            listing = new MarketplaceListing(UUID.randomUUID(), sellerId, sellerName,
                    normalizedTitle, normalizedDescription, priceCents, createdAt,
                    anonymous, escrowItem);
        } catch (IllegalArgumentException exception) {
            return MarketplaceCreationOutcome.failed("invalid_listing");
        }
        marketplaceListings.put(listing.id(), listing);
        m_77762_();
        return new MarketplaceCreationOutcome("success", listing.id());
    }

    /**
     * Only the listing's seller may delete it. On success the outcome carries the listing's escrow
     * item; on failure it carries ItemStack.f_41583_.
     */
    public synchronized MarketplaceDeletionOutcome deleteMarketplaceListing(
            UUID sellerId, UUID listingId) {
        final var listing = marketplaceListings.get(listingId);
        if (listing == null) {
            return MarketplaceDeletionOutcome.failed("not_found");
        }
        if (!listing.sellerId().equals(sellerId)) {
            return MarketplaceDeletionOutcome.failed("not_owner");
        }
        marketplaceListings.remove(listingId);
        // Clears the saved flag for this listing on every phone, not only on the phones of players
        // who chatted about it.
        clearSavedMarketplaceListing(listingId);
        // Has to run before the removeIf below, because it finds the notification IDs by reading
        // the listing's conversations; reversed, those notifications would never be dismissed.
        clearMarketplaceNotifications(listingId);
        marketplaceConversations.removeIf(conversation ->
                conversation.listingId().equals(listingId));
        m_77762_();
        return new MarketplaceDeletionOutcome("deleted", listing.escrowItem());
    }

    /**
     * Returns the stored listing itself, or null when the ID is unknown.
     */
    public synchronized MarketplaceListing marketplaceListing(UUID listingId) {
        return marketplaceListings.get(listingId);
    }

    /**
     * Every check precedes the money movement, so a failed purchase leaves balances, histories and
     * the listing untouched; each failure outcome still echoes the requested listingId.
     */
    public synchronized MarketplacePurchaseOutcome purchaseMarketplaceListing(
            UUID buyerId, UUID listingId, String securityCode, long createdAt) {
        final var listing = marketplaceListings.get(listingId);
        if (listing == null) {
            return MarketplacePurchaseOutcome.failed("not_found", listingId);
        }
        if (listing.sellerId().equals(buyerId)) {
            return MarketplacePurchaseOutcome.failed("own_listing", listingId);
        }
        final var buyer = phone(buyerId);
        final var seller = phone(listing.sellerId());
        if (!buyer.bankAccountCreated()) {
            return MarketplacePurchaseOutcome.failed("bank_required", listingId);
        }
        if (!seller.bankAccountCreated()) {
            return MarketplacePurchaseOutcome.failed("seller_bank_unavailable", listingId);
        }
        if (!buyer.verifyBankSecurityCode(securityCode)) {
            return MarketplacePurchaseOutcome.failed("invalid_security_code", listingId);
        }
        if (buyer.bankBalanceCents() < listing.priceCents()) {
            return MarketplacePurchaseOutcome.failed("insufficient_funds", listingId);
        }
        // The same subtraction-based cap check as in transfer, so the seller's balance plus the
        // price is never computed.
        if (seller.bankBalanceCents() > BankCurrency.MAX_BALANCE_CENTS - listing.priceCents()) {
            return MarketplacePurchaseOutcome.failed("balance_limit", listingId);
        }
        // The escrow check comes after the bank checks, so "item_unavailable" is reported only
        // when payment would otherwise have succeeded.
        final var escrow = listing.escrowItem();
        if (escrow.m_41619_()) {
            return MarketplacePurchaseOutcome.failed("item_unavailable", listingId);
        }
        // Buyer and seller names come from accountName, but the outcome reports the seller name
        // stored on the listing.
        final var buyerName = accountName(buyer, buyer.bankAccountId());
        final var sellerName = accountName(seller, seller.bankAccountId());
        buyer.setBankBalanceCents(buyer.bankBalanceCents() - listing.priceCents());
        seller.setBankBalanceCents(seller.bankBalanceCents() + listing.priceCents());
        final var transactionId = UUID.randomUUID();
        // Anonymous listings hide the seller from the buyer's transaction history
        final var buyerTransaction = listing.anonymous()
                ? new BankTransaction(
                        transactionId,
                        buyer.bankAccountId(), buyerName,
                        "PRIVATE", "__marketplace_anonymous__",
                        listing.priceCents(), createdAt, true)
                : new BankTransaction(
                        transactionId,
                        buyer.bankAccountId(), buyerName,
                        seller.bankAccountId(), sellerName,
                        listing.priceCents(), createdAt);
        // The seller always gets the full record, while the buyer's record for an anonymous
        // listing shows "PRIVATE" as counterparty; both share transactionId.
        final var sellerTransaction = new BankTransaction(
                transactionId,
                buyer.bankAccountId(), buyerName,
                seller.bankAccountId(), sellerName,
                listing.priceCents(), createdAt);
        buyer.addBankTransaction(buyerTransaction);
        seller.addBankTransaction(sellerTransaction);
        // Same cleanup as deleteMarketplaceListing, and in the same order: notifications are
        // dismissed while the conversations still exist, and only then are the conversations
        // removed.
        marketplaceListings.remove(listingId);
        clearSavedMarketplaceListing(listingId);
        clearMarketplaceNotifications(listingId);
        marketplaceConversations.removeIf(conversation ->
                conversation.listingId().equals(listingId));
        m_77762_();
        return new MarketplacePurchaseOutcome("purchased", listingId, listing.sellerId(),
                listing.sellerName(), escrow, listing.priceCents(), buyerName);
    }

    /**
     * Newest first by createdAt, with ties broken by listing ID; Stream.toList returns an
     * unmodifiable snapshot. m_7176_ saves in this order, so a list written here is newest first,
     * and load's 200-entry cap keeps the first 200, which are the newest.
     */
    public synchronized List<MarketplaceListing> marketplaceListings() {
        return marketplaceListings.values().stream()
                .sorted(Comparator.comparingLong(MarketplaceListing::createdAt).reversed()
                        .thenComparing(MarketplaceListing::id))
                .toList();
    }

    /**
     * Includes conversations in which the player is buyer or seller, most recently updated first,
     * with ties broken by listing ID and then buyer ID.
     */
    public synchronized List<MarketplaceConversation> marketplaceConversationsFor(UUID playerId) {
        return marketplaceConversations.stream()
                .filter(conversation -> conversation.buyerId().equals(playerId)
                        || conversation.sellerId().equals(playerId))
                .sorted(Comparator.comparingLong(MarketplaceConversation::updatedAt).reversed()
                        .thenComparing(MarketplaceConversation::listingId)
                        .thenComparing(MarketplaceConversation::buyerId))
                .toList();
    }

    /**
     * For each conversation on the listing, dismisses that conversation's notification in the
     * "marketplace" category for both buyer and seller; phone() creates data for either player if
     * absent.
     */
    private void clearMarketplaceNotifications(UUID listingId) {
        marketplaceConversations.stream()
                .filter(conversation -> conversation.listingId().equals(listingId))
                .forEach(conversation -> {
                    phone(conversation.buyerId()).dismissNotifications(
                            "marketplace", conversation.notificationId());
                    phone(conversation.sellerId()).dismissNotifications(
                            "marketplace", conversation.notificationId());
                });
    }

    /**
     * Visits every stored phone, so the cost grows with the number of players.
     */
    private void clearSavedMarketplaceListing(UUID listingId) {
        phones.values().forEach(data -> data.setMarketplaceListingSaved(listingId, false));
    }

    /**
     * buyerId names the thread: a buyer sends their own ID, and a seller replying must pass the
     * buyer's ID. A sender who is neither the seller nor that buyer gets "not_allowed".
     */
    public synchronized MarketplaceChatOutcome appendMarketplaceMessage(
            UUID senderId, String senderName, UUID listingId, UUID buyerId, String body, long sentAt) {
        final var listing = marketplaceListings.get(listingId);
        if (listing == null) {
            return MarketplaceChatOutcome.failed("not_found");
        }
        final var senderIsSeller = listing.sellerId().equals(senderId);
        // A null buyerId leaves only the seller path open; the lookup below then matches no
        // conversation, and the seller receives "conversation_not_found".
        final var senderIsBuyer = buyerId != null && buyerId.equals(senderId);
        if (!senderIsSeller && !senderIsBuyer) {
            return MarketplaceChatOutcome.failed("not_allowed");
        }
        final var normalizedBody = MarketplaceChatMessage.normalizeBody(body);
        if (normalizedBody.isBlank()) {
            return MarketplaceChatOutcome.failed("invalid_message");
        }
        var conversation = marketplaceConversations.stream()
                .filter(value -> value.listingId().equals(listingId) && value.buyerId().equals(buyerId))
                .findFirst()
                .orElse(null);
        if (conversation == null) {
            // Only a buyer may open a new conversation
            if (!senderIsBuyer) {
                return MarketplaceChatOutcome.failed("conversation_not_found");
            }
            // Both caps apply only when a new conversation would be opened. A 33rd buyer on a
            // listing that already has 32 threads gets "chat_limit", while existing threads can
            // still receive messages.
            final var listingConversations = marketplaceConversations.stream()
                    .filter(value -> value.listingId().equals(listingId))
                    .count();
            if (marketplaceConversations.size() >= MAX_MARKETPLACE_CONVERSATIONS
                    || listingConversations >= MAX_MARKETPLACE_CONVERSATIONS_PER_LISTING) {
                return MarketplaceChatOutcome.failed("chat_limit");
            }
            // The sender is the buyer here, so senderName becomes the conversation's buyer name;
            // the seller name comes from the listing.
            conversation = new MarketplaceConversation(
                    listingId, buyerId, senderName, listing.sellerId(), listing.sellerName());
            marketplaceConversations.add(conversation);
        }
        try {
            conversation.addMessage(
                    new MarketplaceChatMessage(senderId, senderName, normalizedBody, sentAt));
        } catch (IllegalArgumentException exception) {
            return MarketplaceChatOutcome.failed("invalid_message");
        }
        m_77762_();
        // The recipient is the other party: the buyer when the seller writes, otherwise the
        // seller, with that party's name as stored on the conversation.
        final var recipientId = senderIsSeller ? conversation.buyerId() : conversation.sellerId();
        return new MarketplaceChatOutcome("message_sent", recipientId,
                senderIsSeller ? conversation.buyerName() : conversation.sellerName());
    }

    /**
     * listingId is the new listing's ID on success and null on failure.
     */
    public record MarketplaceCreationOutcome(String result, UUID listingId) {
        public static MarketplaceCreationOutcome failed(String result) {
            return new MarketplaceCreationOutcome(result, null);
        }

        public boolean successful() { return result.equals("success"); }
    }

    /**
     * Success is "deleted"; a failure carries ItemStack.f_41583_ as its item.
     */
    public record MarketplaceDeletionOutcome(String result, ItemStack item) {
        public static MarketplaceDeletionOutcome failed(String result) {
            return new MarketplaceDeletionOutcome(result, ItemStack.f_41583_);
        }

        public boolean successful() { return result.equals("deleted"); }
    }

    /**
     * Success is "purchased"; a failure carries NO_PLAYER, empty names, ItemStack.f_41583_ and a
     * price of 0, and keeps the requested listingId.
     */
    public record MarketplacePurchaseOutcome(String result, UUID listingId, UUID sellerId,
            String sellerName, ItemStack item, long priceCents, String buyerName) {
        private static final UUID NO_PLAYER = new UUID(0L, 0L);

        public static MarketplacePurchaseOutcome failed(String result, UUID listingId) {
            return new MarketplacePurchaseOutcome(result, listingId, NO_PLAYER,
                    "", ItemStack.f_41583_, 0L, "");
        }

        public boolean successful() { return result.equals("purchased"); }
    }

    /**
     * Success is "message_sent"; a failure carries NO_PLAYER and an empty name.
     */
    public record MarketplaceChatOutcome(String result, UUID recipientId, String recipientName) {
        private static final UUID NO_PLAYER = new UUID(0L, 0L);

        public static MarketplaceChatOutcome failed(String result) {
            return new MarketplaceChatOutcome(result, NO_PLAYER, "");
        }

        public boolean successful() { return result.equals("message_sent"); }
    }

    /**
     * Stores the group under a new random ID and calls m_77762_; size limits are not checked here.
     */
    public PhoneGroup createGroup(UUID owner, String name, List<PhoneContact> members) {
        final var group = new PhoneGroup(UUID.randomUUID(), owner, name, members);
        groups.put(group.id(), group);
        m_77762_();
        return group;
    }

    /**
     * Returns null for an unknown ID.
     */
    public PhoneGroup group(UUID groupId) {
        return groups.get(groupId);
    }

    /**
     * Scans every group through hasMember; canJoinAnotherGroup and canAccessPhotoAttachment both
     * build on this scan.
     */
    public List<PhoneGroup> groupsFor(UUID playerId) {
        return groups.values().stream().filter(group -> group.hasMember(playerId)).toList();
    }

    /**
     * Needs both fewer than 4096 groups on the server and fewer than 64 memberships for the
     * player; a player already in 64 groups gets false even on an empty server.
     */
    public boolean canCreateGroup(UUID playerId) {
        return groups.size() < MAX_GROUPS_ON_SERVER && canJoinAnotherGroup(playerId);
    }

    public boolean canJoinAnotherGroup(UUID playerId) {
        return groupsFor(playerId).size() < MAX_GROUPS_PER_PLAYER;
    }

    /**
     * An unknown ID does nothing and does not call m_77762_.
     */
    public void mutateGroup(UUID groupId, Consumer<PhoneGroup> mutation) {
        final var group = groups.get(groupId);
        if (group == null) {
            return;
        }
        mutation.accept(group);
        m_77762_();
    }

    /**
     * Calls m_77762_ only when a group was actually removed.
     */
    public void deleteGroup(UUID groupId) {
        if (groups.remove(groupId) != null) {
            m_77762_();
        }
    }

    /**
     * The PNG is written to the store first; if that write fails, no metadata is recorded and
     * false is returned. After a successful write the method returns true even when the trim that
     * follows removes this same attachment because it has the oldest createdAt.
     */
    public boolean storePhotoAttachment(
            MinecraftServer server, PhotoAttachment attachment, byte[] pngData) {
        if (!ServerPhotoAttachmentStore.write(server, attachment.id(), pngData)) {
            return false;
        }
        photoAttachments.put(attachment.id(), attachment);
        trimPhotoAttachments(server);
        m_77762_();
        return true;
    }

    // Drops the oldest attachments until the configured limit is met
    private boolean trimPhotoAttachments(MinecraftServer server) {
        var trimmed = false;
        // Each pass scans all attachments for the smallest createdAt, and the limit is read from
        // PhoneAbuseConfig again on every pass. With a limit of 100 and 103 entries, three passes
        // remove the three oldest.
        while (photoAttachments.size()
                > PhoneAbuseConfig.maxStoredPhotoAttachments()) {
            final var oldest = photoAttachments.values().stream()
                    .min(Comparator.comparingLong(PhotoAttachment::createdAt))
                    .map(PhotoAttachment::id)
                    .orElse(null);
            // Stops the loop if the map is empty, when min finds nothing.
            if (oldest == null) {
                break;
            }
            // Removes both the metadata and the stored file; the returned flag tells
            // prepareAttachmentStorage whether anything was removed.
            photoAttachments.remove(oldest);
            ServerPhotoAttachmentStore.delete(server, oldest);
            trimmed = true;
        }
        return trimmed;
    }

    /**
     * Returns null for an unknown ID.
     */
    public PhotoAttachment photoAttachment(UUID id) {
        return photoAttachments.get(id);
    }

    /**
     * Access is granted to the uploader, to any player whose direct messages reference the
     * attachment, or to any member of a group whose messages reference it. A null ID finds nothing
     * in the HashMap and returns false before any equals call.
     */
    public boolean canAccessPhotoAttachment(UUID playerId, UUID attachmentId) {
        final var attachment = photoAttachments.get(attachmentId);
        if (attachment == null) {
            return false;
        }
        if (attachment.uploader().equals(playerId)) {
            return true;
        }
        // phone() here may create data for a player who has none.
        if (phone(playerId).messages().stream()
                .anyMatch(message -> attachmentId.equals(message.attachmentId()))) {
            return true;
        }
        return groupsFor(playerId).stream()
                .flatMap(group -> group.messages().stream())
                .anyMatch(message -> attachmentId.equals(message.attachmentId()));
    }

    /**
     * Writes the schema version, the players compound keyed by UUID string, and lists of groups,
     * attachments, marketplace listings in marketplaceListings() order, and conversations; load
     * reads these same keys back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("jalvotoSchemaVersion", 10);
        final var players = new CompoundTag();
        phones.forEach((uuid, data) -> players.m_128365_(uuid.toString(), data.save()));
        tag.m_128365_("players", players);
        final var groupList = new ListTag();
        groups.values().forEach(group -> groupList.add(group.save()));
        tag.m_128365_("groups", groupList);
        final var attachmentList = new ListTag();
        photoAttachments.values().forEach(attachment -> attachmentList.add(attachment.save()));
        tag.m_128365_("photoAttachments", attachmentList);
        final var marketplaceList = new ListTag();
        marketplaceListings().forEach(listing -> marketplaceList.add(listing.save()));
        tag.m_128365_("marketplaceListings", marketplaceList);
        final var marketplaceChatList = new ListTag();
        marketplaceConversations.forEach(
                conversation -> marketplaceChatList.add(conversation.save()));
        tag.m_128365_("marketplaceConversations", marketplaceChatList);
        // The recovery tag is added conditionally, so quarantined entries are written back with
        // each save.
        if (!recovery.m_128456_()) {
            tag.m_128365_("recovery", recovery.m_6426_());
        }
        return tag;
    }

    // Unreadable entries are kept in the "recovery" tag instead of being discarded
    private static SmartphoneSavedData load(CompoundTag tag) {
        // Migration runs first, and every later read uses the migrated tag; the version it started
        // from is recorded for migrationSourceVersion.
        final var migration = SmartphoneDataMigrator.migrate(tag);
        final var migratedTag = migration.data();
        final var saved = new SmartphoneSavedData();
        saved.migrationSourceVersion = migration.originalVersion();
        // Copies entries recovered in earlier loads, so new failures are added next to them rather
        // than replacing them.
        if (migratedTag.m_128425_("recovery", 10)) {
            saved.recovery = migratedTag.m_128469_("recovery").m_6426_();
        }
        final var recoveredPlayers = saved.recovery.m_128469_("players").m_6426_();
        final var players = migratedTag.m_128469_("players");
        for (final var key : players.m_128431_()) {
            // Keys that fail this check are skipped without being quarantined or logged.
            if (!players.m_128425_(key, 10)) {
                continue;
            }
            try {
                // A malformed key makes UUID.fromString throw IllegalArgumentException, which is a
                // RuntimeException, so a bad key is quarantined the same way as bad phone data.
                saved.phones.put(UUID.fromString(key), PhoneData.load(players.m_128469_(key)));
            } catch (RuntimeException exception) {
                recoveredPlayers.m_128365_(key, players.m_128469_(key).m_6426_());
                LOGGER.error("Quarantined unreadable smartphone player entry {}", key, exception);
            }
        }
        if (!recoveredPlayers.m_128456_()) {
            saved.recovery.m_128365_("players", recoveredPlayers);
        }
        final var recoveredGroups = saved.recovery.m_128437_("groups", 10)
                .m_6426_();
        // Each group that throws while loading is copied into the recovered list and logged; the
        // other groups still load.
        migratedTag.m_128437_("groups", 10).forEach(entry -> {
            try {
                final var group = PhoneGroup.load((CompoundTag) entry);
                saved.groups.put(group.id(), group);
            } catch (RuntimeException exception) {
                recoveredGroups.add(((CompoundTag) entry).m_6426_());
                LOGGER.error("Quarantined unreadable smartphone group entry", exception);
            }
        });
        if (!recoveredGroups.isEmpty()) {
            saved.recovery.m_128365_("groups", recoveredGroups);
        }
        final var recoveredAttachments = saved.recovery.m_128437_(
                "photoAttachments", 10).m_6426_();
        migratedTag.m_128437_("photoAttachments", 10).forEach(entry -> {
            try {
                final var attachmentTag = (CompoundTag) entry;
                final var attachment = PhotoAttachment.load(attachmentTag);
                // Legacy inline PNG bytes are checked first: if pngDimensions cannot read them,
                // the whole entry is quarantined without a log line.
                final var legacyPng = PhotoAttachment.legacyPngData(attachmentTag);
                if (legacyPng.length > 0) {
                    final var dimensions = PhotoAttachment.pngDimensions(legacyPng);
                    if (dimensions == null) {
                        recoveredAttachments.add(attachmentTag.m_6426_());
                        return;
                    }
                }
                saved.photoAttachments.put(attachment.id(), attachment);
                // Valid legacy bytes wait in legacyPhotoData until get triggers
                // prepareAttachmentStorage.
                if (legacyPng.length > 0) {
                    saved.legacyPhotoData.put(attachment.id(), legacyPng);
                }
            } catch (RuntimeException exception) {
                recoveredAttachments.add(((CompoundTag) entry).m_6426_());
                LOGGER.error("Quarantined unreadable smartphone attachment entry", exception);
            }
        });
        if (!recoveredAttachments.isEmpty()) {
            saved.recovery.m_128365_("photoAttachments", recoveredAttachments);
        }
        final var recoveredListings = saved.recovery.m_128437_(
                "marketplaceListings", 10).m_6426_();
        migratedTag.m_128437_("marketplaceListings", 10).forEach(entry -> {
            try {
                final var listing = MarketplaceListing.load((CompoundTag) entry);
                // Readable listings beyond 200 are dropped, neither loaded nor quarantined; with a
                // list written newest first by m_7176_, the oldest are the ones left out.
                if (saved.marketplaceListings.size() < MAX_MARKETPLACE_LISTINGS) {
                    saved.marketplaceListings.put(listing.id(), listing);
                }
            } catch (RuntimeException exception) {
                recoveredListings.add(((CompoundTag) entry).m_6426_());
                LOGGER.error("Quarantined unreadable Marketplace listing", exception);
            }
        });
        if (!recoveredListings.isEmpty()) {
            saved.recovery.m_128365_("marketplaceListings", recoveredListings);
        }
        final var recoveredConversations = saved.recovery.m_128437_(
                "marketplaceConversations", 10).m_6426_();
        migratedTag.m_128437_("marketplaceConversations", 10).forEach(entry -> {
            try {
                final var conversation = MarketplaceConversation.load((CompoundTag) entry);
                // Listings must be loaded before this step. A conversation is kept only if its
                // listing loaded, its listing and buyer pair is not already present, and the 2048
                // cap has room; otherwise it is quarantined without a log line.
                final var listingExists = saved.marketplaceListings.containsKey(
                        conversation.listingId());
                final var duplicate = saved.marketplaceConversations.stream().anyMatch(
                        value -> value.listingId().equals(conversation.listingId())
                                && value.buyerId().equals(conversation.buyerId()));
                if (listingExists && !duplicate
                        && saved.marketplaceConversations.size() < MAX_MARKETPLACE_CONVERSATIONS) {
                    saved.marketplaceConversations.add(conversation);
                } else {
                    recoveredConversations.add(((CompoundTag) entry).m_6426_());
                }
            } catch (RuntimeException exception) {
                recoveredConversations.add(((CompoundTag) entry).m_6426_());
                LOGGER.error("Quarantined unreadable Marketplace conversation", exception);
            }
        });
        if (!recoveredConversations.isEmpty()) {
            saved.recovery.m_128365_("marketplaceConversations", recoveredConversations);
        }
        // The recovery count includes entries kept from earlier loads, so once anything has been
        // quarantined, every later load also calls m_77762_ and logs.
        if (migration.migrated() || saved.recoveredEntryCount() > 0) {
            saved.m_77762_();
            LOGGER.info(
                    "Smartphone data loaded at schema {} (from {}, recovered entries: {})",
                    10,
                    migration.originalVersion(),
                    saved.recoveredEntryCount());
        }
        return saved;
    }

    public static SmartphoneSavedData get(MinecraftServer server) {
        // The load function reads an existing file and the constructor supplies an empty instance;
        // both are registered under FILE_NAME.
        final var saved = server.m_129783_().m_8895_().m_164861_(
                SmartphoneSavedData::load, SmartphoneSavedData::new, FILE_NAME);
        // Runs on every get, but the attachmentStorageReady flag limits the real work to the first
        // call for each instance.
        saved.prepareAttachmentStorage(server);
        return saved;
    }

    // Moves legacy inline photo data to the attachment store and drops entries whose files are missing
    private void prepareAttachmentStorage(MinecraftServer server) {
        if (attachmentStorageReady) {
            return;
        }
        var changed = false;
        // Every legacy entry sets changed: a successful write moves the bytes to the store, and a
        // failed write drops the attachment's metadata.
        for (final var entry : legacyPhotoData.entrySet()) {
            if (ServerPhotoAttachmentStore.write(server, entry.getKey(), entry.getValue())) {
                changed = true;
            } else {
                photoAttachments.remove(entry.getKey());
                changed = true;
            }
        }
        // Cleared after the writes so the PNG bytes are not held in memory.
        legacyPhotoData.clear();
        // Iterator.remove is used because removing from the map while iterating over it with a
        // for-each would throw ConcurrentModificationException. Metadata without a stored file is
        // dropped.
        final var iterator = photoAttachments.entrySet().iterator();
        while (iterator.hasNext()) {
            final var entry = iterator.next();
            if (!ServerPhotoAttachmentStore.exists(server, entry.getKey())) {
                iterator.remove();
                changed = true;
            }
        }
        // Trimming after the existence check means the limit counts only attachments whose files
        // exist.
        changed |= trimPhotoAttachments(server);
        // Set.copyOf passes an immutable snapshot of the surviving IDs, taken after trimming.
        ServerPhotoAttachmentStore.deleteOrphans(server, Set.copyOf(photoAttachments.keySet()));
        // Set even when nothing changed, so later get calls skip this work.
        attachmentStorageReady = true;
        if (changed) {
            m_77762_();
        }
    }
}
