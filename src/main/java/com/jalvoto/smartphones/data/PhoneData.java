/*
 * Holds one player's phone state (notes, messages, contacts, notifications, apps, alarms,
 * calendar, call log, bank account and ownership) and converts it to and from a CompoundTag.
 * Getters hand out copies, so every change goes through the mutators, which enforce the size caps,
 * de-duplication and the rule that per-contact data only exists for current contacts. save writes
 * each collection under its own key. load rebuilds a fresh instance and sends many entries back
 * through the same mutators, so caps and contact checks also apply to stored data. load depends on
 * order: contacts must come before the data that checks them, and installed apps before folders.
 */
package com.jalvoto.smartphones.data;

import com.jalvoto.smartphones.app.InstalledApps;
import com.jalvoto.smartphones.app.PhoneWallpapers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class PhoneData {
    /**
     * Size caps for the bounded collections. When a cap is reached, some collections drop their
     * oldest entries and others refuse new ones, depending on the mutator.
     */
    private static final int MAX_RECENT_NOTIFICATIONS = 48;
    private static final int MAX_CALL_HISTORY = 100;
    private static final int MAX_BANK_HISTORY = 100;
    private static final int MAX_NOTES = 128;
    private static final int MAX_DISMISSED_LEGACY_CONTACTS = 2048;
    private static final int MAX_GROUP_NOTIFICATION_SETTINGS = 128;
    private static final int MAX_GROUP_WALLPAPERS = 128;
    private static final int MAX_GROUP_READ_STATES = 128;
    private static final int MAX_SAVED_MARKETPLACE_LISTINGS = 128;
    private static final int MAX_MESSAGES = 2048;
    private final List<PhoneNote> notes = new ArrayList<>();
    private PhoneSettings settings = PhoneSettings.defaults();
    private String lastApp = "";
    private String messageStatus = "online";
    private MessageProfile messageProfile = MessageProfile.empty();
    private ConversationAppearance conversationAppearance = ConversationAppearance.defaults();
    private CommunicationPrivacy communicationPrivacy = CommunicationPrivacy.defaults();
    private final List<PhoneMessage> messages = new ArrayList<>();
    private final List<PhoneContact> contacts = new ArrayList<>();
    /**
     * Linked sets keep insertion order, so saved lists come back in the same order, and the oldest
     * dismissed contact is always first in iteration.
     */
    private final Set<UUID> contactRequests = new LinkedHashSet<>();
    private final Set<UUID> dismissedLegacyContacts = new LinkedHashSet<>();
    private final Set<UUID> favoriteContacts = new LinkedHashSet<>();
    private final Set<UUID> savedMarketplaceListings = new LinkedHashSet<>();
    private final Set<UUID> pinnedConversations = new LinkedHashSet<>();
    private final Map<UUID, String> contactNicknames = new HashMap<>();
    private final Map<UUID, String> messageDrafts = new HashMap<>();
    private final Set<UUID> blockedPlayers = new LinkedHashSet<>();
    private final Map<UUID, GroupNotificationSettings> groupNotificationSettings = new HashMap<>();
    private final Map<UUID, String> groupWallpapers = new HashMap<>();
    private final Map<UUID, Long> groupLastReadAt = new HashMap<>();
    /**
     * Starts with the default app set; load replaces it only when an installed-apps entry is
     * stored.
     */
    private final Set<String> installedApps = new LinkedHashSet<>(InstalledApps.defaults());
    private final List<PhoneNotificationEntry> notifications = new ArrayList<>();
    private final List<PhoneAppFolder> appFolders = new ArrayList<>();
    private final Set<String> deniedAppPermissions = new LinkedHashSet<>();
    private final Map<String, NotificationPreference> appNotificationSettings = new HashMap<>();
    private final Map<UUID, NotificationPreference> contactNotificationSettings = new HashMap<>();
    private final List<PhoneAlarm> alarms = new ArrayList<>();
    private final List<PhoneCalendarEvent> calendarEvents = new ArrayList<>();
    private final List<PhoneCallHistoryEntry> callHistory = new ArrayList<>();
    private final List<BankTransaction> bankTransactions = new ArrayList<>();

    /**
     * The bank fields are only treated as a live account once createBankAccount or the validation
     * in load sets bankAccountCreated; otherwise name, salt and hash stay empty.
     */
    private boolean bankAccountCreated;
    private String bankAccountId = "";
    private String bankAccountName = "";
    private String bankSecuritySalt = "";
    private String bankSecurityHash = "";
    private long bankBalanceCents;
    private boolean bankRequireUnlockOnOpen = true;
    private String minecraftName = "";
    /**
     * Null until claimPhone runs; claimPhone uses this null check to allow only one claim.
     */
    private UUID phoneOwnerId;
    private String phoneOwnerName = "";
    /**
     * Zero until claimPhone derives a value in 1000..9999.
     */
    private int phoneNumber;

    /**
     * Like the other collection getters, returns an unmodifiable snapshot, so callers cannot
     * bypass the caps and checks in the mutators.
     */
    public List<PhoneNote> notes() {
        return List.copyOf(notes);
    }

    public PhoneSettings settings() {
        return settings;
    }

    public String lastApp() {
        return lastApp;
    }

    public String messageStatus() {
        return messageStatus;
    }

    public MessageProfile messageProfile() {
        return messageProfile;
    }

    public ConversationAppearance conversationAppearance() {
        return conversationAppearance;
    }

    public CommunicationPrivacy communicationPrivacy() {
        return communicationPrivacy;
    }

    public List<PhoneMessage> messages() {
        return List.copyOf(messages);
    }

    public List<PhoneContact> contacts() {
        return List.copyOf(contacts);
    }

    public List<UUID> contactRequests() {
        return List.copyOf(contactRequests);
    }

    public boolean hasContactRequest(UUID playerId) {
        return contactRequests.contains(playerId);
    }

    public boolean dismissedLegacyContact(UUID playerId) {
        return dismissedLegacyContacts.contains(playerId);
    }

    public List<UUID> favoriteContacts() {
        return List.copyOf(favoriteContacts);
    }

    public boolean isFavorite(UUID playerId) {
        return favoriteContacts.contains(playerId);
    }

    public List<UUID> savedMarketplaceListings() {
        return List.copyOf(savedMarketplaceListings);
    }

    public boolean isMarketplaceListingSaved(UUID listingId) {
        return savedMarketplaceListings.contains(listingId);
    }

    public List<UUID> pinnedConversations() {
        return List.copyOf(pinnedConversations);
    }

    public boolean isConversationPinned(UUID playerId) {
        return pinnedConversations.contains(playerId);
    }

    public Map<UUID, String> contactNicknames() {
        return Map.copyOf(contactNicknames);
    }

    /**
     * Returns an empty string when no nickname is set; setContactNickname never stores a blank
     * one.
     */
    public String contactNickname(UUID playerId) {
        return contactNicknames.getOrDefault(playerId, "");
    }

    public Map<UUID, String> messageDrafts() {
        return Map.copyOf(messageDrafts);
    }

    public List<UUID> blockedPlayers() {
        return List.copyOf(blockedPlayers);
    }

    public boolean isBlocked(UUID playerId) {
        return blockedPlayers.contains(playerId);
    }

    public List<String> installedApps() {
        return List.copyOf(installedApps);
    }

    public boolean isAppInstalled(String appId) {
        return installedApps.contains(appId);
    }

    public List<PhoneNotificationEntry> notifications() {
        return List.copyOf(notifications);
    }

    public List<PhoneAppFolder> appFolders() {
        return List.copyOf(appFolders);
    }

    public List<String> deniedAppPermissions() {
        return List.copyOf(deniedAppPermissions);
    }

    public Map<String, NotificationPreference> appNotificationSettings() {
        return Map.copyOf(appNotificationSettings);
    }

    public Map<UUID, NotificationPreference> contactNotificationSettings() {
        return Map.copyOf(contactNotificationSettings);
    }

    public List<PhoneAlarm> alarms() {
        return List.copyOf(alarms);
    }

    public List<PhoneCalendarEvent> calendarEvents() {
        return List.copyOf(calendarEvents);
    }

    public List<PhoneCallHistoryEntry> callHistory() {
        return List.copyOf(callHistory);
    }
    public List<BankTransaction> bankTransactions() { return List.copyOf(bankTransactions); }

    public boolean bankAccountCreated() { return bankAccountCreated; }
    public String bankAccountId() { return bankAccountId; }
    public String bankAccountName() { return bankAccountName; }
    public long bankBalanceCents() { return bankBalanceCents; }
    public boolean bankRequireUnlockOnOpen() { return bankRequireUnlockOnOpen; }

    public String minecraftName() {
        return minecraftName;
    }

    public UUID phoneOwnerId() {
        return phoneOwnerId;
    }

    public String phoneOwnerName() {
        return phoneOwnerName;
    }

    public int phoneNumber() {
        return phoneNumber;
    }

    public GroupNotificationSettings groupNotificationSettings(UUID groupId) {
        // The defaults object is returned but not stored, so it does not count toward the
        // group-settings cap.
        return groupNotificationSettings.getOrDefault(groupId, GroupNotificationSettings.defaults());
    }

    public String groupWallpaper(UUID groupId) {
        // A group with no wallpaper of its own follows the current conversation background, so
        // changing the appearance also changes every such group.
        return groupWallpapers.getOrDefault(groupId, conversationAppearance.background());
    }

    public long groupLastReadAt(UUID groupId) {
        // Zero means the group has never been marked read; setGroupLastReadAt never stores a
        // negative value.
        return groupLastReadAt.getOrDefault(groupId, 0L);
    }

    public void upsertNote(PhoneNote note) {
        // Removing any note with the same id first makes this a replace, and it also frees a slot,
        // so editing a note at the cap never evicts another note.
        notes.removeIf(existing -> existing.id().equals(note.id()));
        // The list is kept newest-first by updatedAt, so the last element is the least recently
        // updated note. For example, with 128 notes a new id drops that note and the count stays
        // at 128.
        if (notes.size() >= MAX_NOTES) notes.remove(notes.size() - 1);
        notes.add(note);
        // Re-sorts after every insert so the eviction above and callers always see the list in
        // descending updatedAt order.
        notes.sort(Comparator.comparingLong(PhoneNote::updatedAt).reversed());
    }

    public void deleteNote(UUID noteId) {
        notes.removeIf(note -> note.id().equals(noteId));
    }

    public void setSettings(PhoneSettings settings) {
        this.settings = settings;
    }

    public void setLastApp(String lastApp) {
        this.lastApp = lastApp;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = MessagePresence.normalizePreference(messageStatus);
    }

    public void setMessageProfile(MessageProfile messageProfile) {
        this.messageProfile = messageProfile;
    }

    public void setConversationAppearance(ConversationAppearance conversationAppearance) {
        this.conversationAppearance = conversationAppearance;
    }

    public void setCommunicationPrivacy(CommunicationPrivacy communicationPrivacy) {
        // Unlike the other setters, this one replaces null with defaults, so save can always call
        // save() on it.
        this.communicationPrivacy = communicationPrivacy == null ? CommunicationPrivacy.defaults() : communicationPrivacy;
    }

    public void addMessage(PhoneMessage message) {
        // Messages are appended in arrival order. Beyond 2048, the oldest are dropped from the
        // front, so the newest message is always last.
        messages.add(message);
        while (messages.size() > MAX_MESSAGES) messages.remove(0);
    }

    public void addNotification(PhoneNotificationEntry notification) {
        // Notifications are kept newest-first; anything past the 48 cap is trimmed from the end,
        // which discards the oldest.
        notifications.add(0, notification);
        while (notifications.size() > MAX_RECENT_NOTIFICATIONS) {
            notifications.remove(notifications.size() - 1);
        }
    }

    public void dismissNotifications(String type, UUID sourceId) {
        // Both type and source must match, so other kinds of notification from the same source
        // stay.
        notifications.removeIf(notification -> notification.type().equals(type)
                && notification.sourceId().equals(sourceId));
    }

    public void clearNotifications() {
        notifications.clear();
    }

    public void deleteConversation(UUID ownerId, UUID contactId) {
        // Because && binds tighter than ||, this reads as (owner to contact) or (contact to
        // owner), so the messages of both directions in that one conversation are removed.
        messages.removeIf(message -> message.sender().equals(ownerId)
                && message.recipient().equals(contactId)
                || message.sender().equals(contactId)
                && message.recipient().equals(ownerId));
        // Also clears the conversation's direct-message notifications, its pin and its draft, so
        // none of them outlive the messages.
        dismissNotifications("direct", contactId);
        pinnedConversations.remove(contactId);
        messageDrafts.remove(contactId);
    }

    public void markMessagesRead(UUID senderId, UUID recipientId) {
        for (int index = 0; index < messages.size(); index++) {
            PhoneMessage message = messages.get(index);
            // Only messages sent by senderId to recipientId are marked; replies in the other
            // direction keep their read flag.
            if (!message.read() && message.sender().equals(senderId)
                    && message.recipient().equals(recipientId)) {
                messages.set(index, message.withRead(true));
            }
        }
    }

    public void setMessageReaction(UUID reactorId, UUID contactId, long sentAt,
            String reaction) {
        for (int index = 0; index < messages.size(); index++) {
            PhoneMessage message = messages.get(index);
            // A message is matched by exact sentAt plus either direction between the two players.
            // Every match is updated, so two messages with the same timestamp in one conversation
            // both get the reaction.
            boolean belongs = message.sentAt() == sentAt
                    && ((message.sender().equals(reactorId)
                    && message.recipient().equals(contactId))
                    || (message.sender().equals(contactId)
                    && message.recipient().equals(reactorId)));
            if (belongs) {
                // Messages are replaced with a new instance through withReaction rather than
                // changed in place.
                messages.set(index, message.withReaction(reactorId, reaction));
            }
        }
    }

    public void addContact(PhoneContact contact) {
        // Refused silently when 128 contacts already exist or the id is already present, so adding
        // is idempotent and the first stored copy wins.
        if (contacts.size() >= 128 || contacts.stream().anyMatch(existing -> existing.id().equals(contact.id()))) return;
        contacts.add(contact);
        // Becoming a contact clears any pending request and the dismissed mark for that player.
        contactRequests.remove(contact.id());
        dismissedLegacyContacts.remove(contact.id());
        // Kept sorted by name, ignoring case, after each add.
        contacts.sort(Comparator.comparing(PhoneContact::name, String.CASE_INSENSITIVE_ORDER));
    }

    public void addContactRequest(UUID playerId) {
        // Requests are refused once 128 are pending.
        if (contactRequests.size() >= 128) return;
        contactRequests.add(playerId);
    }

    public void removeContactRequest(UUID playerId) {
        contactRequests.remove(playerId);
    }

    public void setMinecraftName(String minecraftName) {
        this.minecraftName = minecraftName == null ? "" : minecraftName;
    }


    public boolean createBankAccount(String accountName, String transferId, BankSecurity.Credentials credentials) {
        // A second creation is refused; the account can only be set up while bankAccountCreated is
        // false.
        if (bankAccountCreated || credentials == null) {
            return false;
        }
        String normalizedName = BankSecurity.normalizeAccountName(accountName);
        String normalizedId = BankCurrency.normalizeTransferId(transferId);
        // The name and id are normalized first, and a blank result after normalization rejects the
        // request just like a missing value.
        if (normalizedName.isBlank() || normalizedId.isBlank()
                || !BankSecurity.validStoredCredentials(credentials.salt(), credentials.hash())) {
            return false;
        }
        // load may keep an account id without a created account. If creation now uses a different
        // id, past transactions that refer to the old id are rewritten to the new one so the
        // history still counts as this account's.
        String previousId = bankAccountId;
        if (!previousId.isBlank() && !previousId.equals(normalizedId)) {
            replaceOwnAccountReference(previousId, normalizedId);
        }
        bankAccountCreated = true;
        bankAccountId = normalizedId;
        bankAccountName = normalizedName;
        bankSecuritySalt = credentials.salt();
        bankSecurityHash = credentials.hash();
        return true;
    }

    public boolean verifyBankSecurityCode(String securityCode) {
        // Always false when no account exists, whatever code is given.
        return bankAccountCreated
                && BankSecurity.verify(securityCode, bankSecuritySalt, bankSecurityHash);
    }

    public void setBankRequireUnlockOnOpen(boolean requireUnlock) {
        bankRequireUnlockOnOpen = requireUnlock;
    }

    private void replaceOwnAccountReference(String previousId, String currentId) {
        for (int index = 0; index < bankTransactions.size(); index++) {
            BankTransaction transaction = bankTransactions.get(index);
            // Replaces the old id wherever it appears as sender or recipient; a transfer to
            // oneself would have both sides replaced.
            String sender = transaction.senderAccountId().equals(previousId) ? currentId
                    : transaction.senderAccountId();
            String recipient = transaction.recipientAccountId().equals(previousId) ? currentId
                    : transaction.recipientAccountId();
            // A new record is built only when a side actually changed. All other fields are copied
            // unchanged, so untouched entries keep their identity and order.
            if (!sender.equals(transaction.senderAccountId())
                    || !recipient.equals(transaction.recipientAccountId())) {
                bankTransactions.set(index, new BankTransaction(transaction.id(), sender,
                        transaction.senderName(), recipient, transaction.recipientName(),
                        transaction.amountCents(), transaction.createdAt(),
                        transaction.recipientAnonymous()));
            }
        }
    }

    public void setBankBalanceCents(long balanceCents) {
        // Clamps into 0..BankCurrency.MAX_BALANCE_CENTS. For example, -50 becomes 0, and anything
        // above the maximum becomes the maximum.
        bankBalanceCents = Math.max(0L, Math.min(BankCurrency.MAX_BALANCE_CENTS, balanceCents));
    }

    public void addBankTransaction(BankTransaction transaction) {
        // Null and zero or negative amounts are ignored, so the history only holds positive
        // transfers.
        if (transaction == null || transaction.amountCents() <= 0L) {
            return;
        }
        // An entry with the same id is replaced and moved to the front, and the newest-first list
        // is then trimmed to 100 from the end.
        bankTransactions.removeIf(existing -> existing.id().equals(transaction.id()));
        bankTransactions.add(0, transaction);
        while (bankTransactions.size() > MAX_BANK_HISTORY) {
            bankTransactions.remove(bankTransactions.size() - 1);
        }
    }

    public void setFavorite(UUID playerId, boolean favorite) {
        // Only current contacts can be favorited; calls for anyone else do nothing.
        if (contacts.stream().noneMatch(contact -> contact.id().equals(playerId))) {
            return;
        }
        if (favorite) {
            favoriteContacts.add(playerId);
        } else {
            favoriteContacts.remove(playerId);
        }
    }

    public void setMarketplaceListingSaved(UUID listingId, boolean saved) {
        if (listingId == null) {
            return;
        }
        if (saved) {
            // At the cap, new listings are refused, but re-saving one that is already saved is
            // allowed and changes nothing.
            if (savedMarketplaceListings.size() >= MAX_SAVED_MARKETPLACE_LISTINGS
                && !savedMarketplaceListings.contains(listingId)) {
                return;
            }
            savedMarketplaceListings.add(listingId);
        } else {
            savedMarketplaceListings.remove(listingId);
        }
    }

    public boolean setConversationPinned(UUID playerId, boolean pinned) {
        // Returns false for non-contacts so the caller can tell the pin was refused.
        if (contacts.stream().noneMatch(contact -> contact.id().equals(playerId))) {
            return false;
        }
        if (pinned) {
            // Pinning an already pinned contact reports success without using one of the three
            // slots.
            if (pinnedConversations.contains(playerId)) {
                return true;
            }
            // At most three pinned conversations; a fourth is refused with false instead of
            // replacing one.
            if (pinnedConversations.size() >= 3) {
                return false;
            }
            pinnedConversations.add(playerId);
        } else {
            pinnedConversations.remove(playerId);
        }
        return true;
    }

    public void setContactNickname(UUID playerId, String nickname) {
        if (contacts.stream().noneMatch(contact -> contact.id().equals(playerId))) {
            return;
        }
        // A blank nickname (including whitespace only) clears the entry, so the map never holds an
        // empty name.
        if (nickname == null || nickname.isBlank()) {
            contactNicknames.remove(playerId);
        } else {
            contactNicknames.put(playerId, nickname);
        }
    }

    public void setMessageDraft(UUID playerId, String draft) {
        if (contacts.stream().noneMatch(contact -> contact.id().equals(playerId))) {
            return;
        }
        // Drafts are cleared only when null or empty. A whitespace-only draft is kept, unlike
        // nicknames.
        if (draft == null || draft.isEmpty()) {
            messageDrafts.remove(playerId);
        } else {
            messageDrafts.put(playerId, draft);
        }
    }

    public void claimPhone(UUID ownerId, String ownerName) {
        // Only the first claim sticks; later calls return without changing owner or number.
        if (phoneOwnerId != null) return;
        phoneOwnerId = ownerId;
        phoneOwnerName = ownerName == null ? "" : ownerName;
        // floorMod keeps the remainder in 0..8999 even for negative hash codes, so the number is
        // always 1000..9999. For example, a hash code of -5 gives 8995 and the number 9995.
        phoneNumber = 1000 + Math.floorMod(ownerId.hashCode(), 9000);
    }

    public void removeContact(UUID playerId) {
        // Blocked players cannot be removed as contacts; the call returns before anything changes.
        if (blockedPlayers.contains(playerId)) return;
        // Removing a contact also drops every per-contact entry (favorite, pin, nickname, draft,
        // notification preference), keeping the rule that these exist only for contacts.
        contacts.removeIf(contact -> contact.id().equals(playerId));
        favoriteContacts.remove(playerId);
        pinnedConversations.remove(playerId);
        contactNicknames.remove(playerId);
        messageDrafts.remove(playerId);
        contactNotificationSettings.remove(playerId);
        // The removed player is recorded as dismissed; addContact clears that record again.
        rememberDismissedLegacyContact(playerId);
    }

    private void rememberDismissedLegacyContact(UUID playerId) {
        // Removing and then re-adding moves an existing id to the end of the insertion order,
        // making it the most recent.
        dismissedLegacyContacts.remove(playerId);
        dismissedLegacyContacts.add(playerId);
        // Evicts from the front, which holds the least recently dismissed ids, until the set is
        // back at 2048.
        while (dismissedLegacyContacts.size() > MAX_DISMISSED_LEGACY_CONTACTS) {
            Iterator<UUID> iterator = dismissedLegacyContacts.iterator();
            if (!iterator.hasNext()) {
                break;
            }
            iterator.next();
            iterator.remove();
        }
    }

    public void setBlocked(UUID playerId, boolean blocked) {
        // Blocking does not check the contact list, so non-contacts can be blocked too.
        if (blocked) blockedPlayers.add(playerId);
        else blockedPlayers.remove(playerId);
    }

    public void setGroupNotificationSettings(UUID groupId, GroupNotificationSettings settings) {
        // New groups are refused once 128 have settings; groups that already have settings can
        // always be updated.
        if (!groupNotificationSettings.containsKey(groupId)
                && groupNotificationSettings.size() >= MAX_GROUP_NOTIFICATION_SETTINGS) {
            return;
        }
        groupNotificationSettings.put(groupId, settings);
    }

    public void clearGroupNotificationSettings(UUID groupId) {
        groupNotificationSettings.remove(groupId);
    }

    public void setGroupWallpaper(UUID groupId, String wallpaper) {
        if (!groupWallpapers.containsKey(groupId)
                && groupWallpapers.size() >= MAX_GROUP_WALLPAPERS) {
            return;
        }
        // The wallpaper is stored only after PhoneWallpapers.normalize, under the same
        // cap-on-new-keys rule as group settings.
        groupWallpapers.put(groupId, PhoneWallpapers.normalize(wallpaper));
    }

    public void clearGroupWallpaper(UUID groupId) {
        groupWallpapers.remove(groupId);
    }

    public void setGroupLastReadAt(UUID groupId, long readAt) {
        if (!groupLastReadAt.containsKey(groupId)
                && groupLastReadAt.size() >= MAX_GROUP_READ_STATES) {
            return;
        }
        // merge with Math::max means the read time never moves backwards. For example, with 500
        // stored, setting 300 keeps 500, and a negative input counts as 0.
        groupLastReadAt.merge(groupId, Math.max(0L, readAt), Math::max);
    }

    public void clearGroupLastReadAt(UUID groupId) {
        groupLastReadAt.remove(groupId);
    }

    public void setAppInstalled(String appId, boolean installed) {
        // Apps that InstalledApps does not report as removable cannot be installed or uninstalled
        // here.
        if (!InstalledApps.removable(appId)) return;
        if (installed) installedApps.add(appId);
        else installedApps.remove(appId);
        // "settings" is re-added after every change, so it stays installed even if it is passed
        // in.
        installedApps.add("settings");
        if (!installed) {
            // An uninstalled app is taken out of every folder, so folders only list installed
            // apps.
            appFolders.replaceAll(folder -> new PhoneAppFolder(folder.name(),
                    folder.apps().stream().filter(value -> !value.equals(appId)).toList()));
        }
        // Folders left with no apps are dropped; this runs on installs too, so it also clears any
        // empty folder already present.
        appFolders.removeIf(folder -> folder.apps().isEmpty());
    }

    public void setAppFolders(List<PhoneAppFolder> folders) {
        // Replaces all folders; the input is filtered against installedApps, so installed apps
        // must be set before this runs (load keeps that order).
        appFolders.clear();
        Set<String> assigned = new LinkedHashSet<>();
        for (PhoneAppFolder folder : folders) {
            // At most 12 folders are kept, and folders with blank names are skipped without
            // counting toward that limit.
            if (appFolders.size() >= 12) break;
            if (folder.name().isBlank()) continue;
            // Each app must be installed and supported. assigned::add returns false for an app
            // already placed in an earlier folder, so each app ends up in at most one folder, and
            // each folder holds at most 12 apps.
            List<String> accepted = folder.apps().stream()
                    .filter(installedApps::contains)
                    .filter(InstalledApps::supported)
                    .filter(assigned::add)
                    .limit(12L)
                    .toList();
            // A folder whose apps were all filtered out is not created.
            if (!accepted.isEmpty()) appFolders.add(new PhoneAppFolder(folder.name(), accepted));
        }
    }

    public boolean isPermissionGranted(String appId, String permission) {
        // Permissions are granted by default; only denials are stored, as "appId:permission" keys.
        return !deniedAppPermissions.contains(appId + ":" + permission);
    }

    public void setPermissionGranted(String appId, String permission, boolean granted) {
        String key = appId + ":" + permission;
        if (granted) deniedAppPermissions.remove(key);
        else deniedAppPermissions.add(key);
    }

    public NotificationPreference appNotificationSettings(String appId) {
        return appNotificationSettings.getOrDefault(appId,
                NotificationPreference.defaults());
    }

    public NotificationPreference contactNotificationSettings(UUID contactId) {
        return contactNotificationSettings.getOrDefault(contactId,
                NotificationPreference.defaults());
    }

    public void setNotificationPreference(String scope, String key,
            NotificationPreference preference) {
        // Only the scopes "app" and "contact" are handled; any other scope is ignored.
        if (scope.equals("app")) appNotificationSettings.put(key, preference);
        else if (scope.equals("contact")) {
            try {
                // A contact key that is not a valid UUID is dropped silently. Unlike load, this
                // does not check that the id is a current contact.
                contactNotificationSettings.put(UUID.fromString(key), preference);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public void upsertAlarm(PhoneAlarm alarm) {
        // Removing by id first makes this a replace. At 32 alarms a new id is silently not added,
        // but an update still fits because its old copy was removed.
        alarms.removeIf(value -> value.id().equals(alarm.id()));
        if (alarms.size() < 32) alarms.add(alarm);
        // Scheduled alarms sort by triggerMinute, and unscheduled ones sort last through
        // Long.MAX_VALUE. Ties are broken by hour, then by minute.
        alarms.sort(Comparator.comparingLong((PhoneAlarm value) ->
                value.scheduled() ? value.triggerMinute() : Long.MAX_VALUE)
                .thenComparingInt(PhoneAlarm::hour)
                .thenComparingInt(PhoneAlarm::minute));
    }

    public void deleteAlarm(UUID id) {
        alarms.removeIf(value -> value.id().equals(id));
    }

    public void setAlarmEnabled(UUID id, boolean enabled) {
        for (int index = 0; index < alarms.size(); index++) {
            if (alarms.get(index).id().equals(id)) {
                // Every alarm with that id gets a copy with the new enabled flag; the list order
                // is unchanged.
                alarms.set(index, alarms.get(index).withEnabled(enabled));
            }
        }
    }

    public void upsertCalendarEvent(PhoneCalendarEvent event) {
        calendarEvents.removeIf(value -> value.id().equals(event.id()));
        // Same replace-then-add pattern with a cap of 64 events, and the list is kept ordered by
        // worldDay.
        if (calendarEvents.size() < 64) calendarEvents.add(event);
        calendarEvents.sort(Comparator.comparingInt(PhoneCalendarEvent::worldDay));
    }

    public void deleteCalendarEvent(UUID id) {
        calendarEvents.removeIf(value -> value.id().equals(id));
    }

    public void addCallHistory(PhoneCallHistoryEntry entry) {
        // A call id that is already present is replaced and moved to the front, and the
        // newest-first list is then trimmed to 100.
        callHistory.removeIf(existing -> existing.callId().equals(entry.callId()));
        callHistory.add(0, entry);
        while (callHistory.size() > MAX_CALL_HISTORY) {
            callHistory.remove(callHistory.size() - 1);
        }
    }

    public void clearCallHistory() { callHistory.clear(); }

    /**
     * Writes each field under its own key. Sets are written as lists of small compounds, each
     * holding one id, and maps as lists of key/value compounds. Map entries come out in HashMap
     * iteration order, so their order is not meaningful.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag noteList = new ListTag();
        notes.forEach(note -> noteList.add(note.save()));
        tag.m_128365_("notesV2", noteList);
        tag.m_128365_("settings", settings.save());
        tag.m_128359_("lastApp", lastApp);
        tag.m_128359_("messageStatus", messageStatus);
        tag.m_128365_("messageProfile", messageProfile.save());
        tag.m_128365_("conversationAppearance", conversationAppearance.save());
        tag.m_128365_("communicationPrivacy", communicationPrivacy.save());
        ListTag messageList = new ListTag();
        messages.forEach(message -> messageList.add(message.save()));
        tag.m_128365_("messages", messageList);
        ListTag contactList = new ListTag();
        contacts.forEach(contact -> contactList.add(contact.save()));
        tag.m_128365_("contacts", contactList);
        ListTag requestList = new ListTag();
        contactRequests.forEach(playerId -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("playerId", playerId);
            requestList.add(entry);
        });
        tag.m_128365_("contactRequests", requestList);
        ListTag dismissedContactList = new ListTag();
        dismissedLegacyContacts.forEach(playerId -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("playerId", playerId);
            dismissedContactList.add(entry);
        });
        tag.m_128365_("dismissedLegacyContacts", dismissedContactList);
        ListTag favoriteList = new ListTag();
        favoriteContacts.forEach(playerId -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("playerId", playerId);
            favoriteList.add(entry);
        });
        tag.m_128365_("favoriteContacts", favoriteList);
        ListTag savedMarketplaceList = new ListTag();
        savedMarketplaceListings.forEach(listingId -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("listingId", listingId);
            savedMarketplaceList.add(entry);
        });
        tag.m_128365_("savedMarketplaceListings", savedMarketplaceList);
        ListTag pinnedList = new ListTag();
        pinnedConversations.forEach(playerId -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("playerId", playerId);
            pinnedList.add(entry);
        });
        tag.m_128365_("pinnedConversations", pinnedList);
        ListTag nicknameList = new ListTag();
        contactNicknames.forEach((playerId, nickname) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("playerId", playerId);
            entry.m_128359_("nickname", nickname);
            nicknameList.add(entry);
        });
        tag.m_128365_("contactNicknames", nicknameList);
        ListTag draftList = new ListTag();
        messageDrafts.forEach((playerId, draft) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("playerId", playerId);
            entry.m_128359_("draft", draft);
            draftList.add(entry);
        });
        tag.m_128365_("messageDrafts", draftList);
        ListTag blockedList = new ListTag();
        blockedPlayers.forEach(playerId -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("playerId", playerId);
            blockedList.add(entry);
        });
        tag.m_128365_("blockedPlayers", blockedList);
        ListTag notificationList = new ListTag();
        groupNotificationSettings.forEach((groupId, settings) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("groupId", groupId);
            entry.m_128365_("settings", settings.save());
            notificationList.add(entry);
        });
        tag.m_128365_("groupNotificationSettings", notificationList);
        ListTag groupWallpaperList = new ListTag();
        groupWallpapers.forEach((groupId, wallpaper) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("groupId", groupId);
            entry.m_128359_("wallpaper", wallpaper);
            groupWallpaperList.add(entry);
        });
        tag.m_128365_("groupWallpapers", groupWallpaperList);
        ListTag groupReadList = new ListTag();
        groupLastReadAt.forEach((groupId, readAt) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("groupId", groupId);
            entry.m_128356_("readAt", readAt);
            groupReadList.add(entry);
        });
        tag.m_128365_("groupReadStates", groupReadList);
        ListTag recentNotificationList = new ListTag();
        notifications.forEach(notification -> recentNotificationList.add(
                notification.save()));
        tag.m_128365_("recentNotifications", recentNotificationList);
        // Installed apps and denied permissions are stored as a single comma-joined string rather
        // than as a list; load splits them again.
        tag.m_128359_("installedApps", String.join(",", installedApps));
        ListTag folderList = new ListTag();
        appFolders.forEach(folder -> folderList.add(folder.save()));
        tag.m_128365_("appFolders", folderList);
        tag.m_128359_("deniedAppPermissions", String.join(",", deniedAppPermissions));
        ListTag appNotificationList = new ListTag();
        appNotificationSettings.forEach((appId, preference) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("appId", appId);
            entry.m_128365_("preference", preference.save());
            appNotificationList.add(entry);
        });
        tag.m_128365_("appNotificationSettings", appNotificationList);
        ListTag contactNotificationList = new ListTag();
        contactNotificationSettings.forEach((contactId, preference) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("contactId", contactId);
            entry.m_128365_("preference", preference.save());
            contactNotificationList.add(entry);
        });
        tag.m_128365_("contactNotificationSettings", contactNotificationList);
        ListTag alarmList = new ListTag();
        alarms.forEach(alarm -> alarmList.add(alarm.save()));
        tag.m_128365_("alarms", alarmList);
        ListTag calendarList = new ListTag();
        calendarEvents.forEach(event -> calendarList.add(event.save()));
        tag.m_128365_("calendarEvents", calendarList);
        ListTag callHistoryList = new ListTag();
        callHistory.forEach(entry -> callHistoryList.add(entry.save()));
        tag.m_128365_("callHistory", callHistoryList);
        tag.m_128379_("bankAccountCreated", bankAccountCreated);
        tag.m_128359_("bankAccountId", bankAccountId);
        tag.m_128359_("bankAccountName", bankAccountName);
        tag.m_128359_("bankSecuritySalt", bankSecuritySalt);
        tag.m_128359_("bankSecurityHash", bankSecurityHash);
        tag.m_128356_("bankBalanceCents", bankBalanceCents);
        tag.m_128379_("bankRequireUnlockOnOpen", bankRequireUnlockOnOpen);
        ListTag bankHistoryList = new ListTag();
        bankTransactions.forEach(transaction -> bankHistoryList.add(transaction.save()));
        tag.m_128365_("bankTransactions", bankHistoryList);
        tag.m_128359_("minecraftName", minecraftName);
        // The owner id is written only once the phone is claimed, so load leaves it null for
        // unclaimed phones.
        if (phoneOwnerId != null) tag.m_128362_("phoneOwnerId", phoneOwnerId);
        tag.m_128359_("phoneOwnerName", phoneOwnerName);
        tag.m_128405_("phoneNumber", phoneNumber);
        return tag;
    }

    /**
     * Builds a fresh instance, so any value not stored keeps the field initializer's default.
     * Entries are restored in an order that lets later checks see what was loaded earlier.
     */
    public static PhoneData load(CompoundTag tag) {
        PhoneData data = new PhoneData();
        ListTag notes = tag.m_128437_("notesV2", 10);
        for (Tag entry : notes) {
            // Stored notes are taken in saved order up to the cap and are not re-sorted here.
            if (data.notes.size() >= MAX_NOTES) break;
            data.notes.add(PhoneNote.load((CompoundTag) entry));
        }
        String legacyNote = tag.m_128461_("notes");
        // When no notesV2 entries exist, a non-blank value under the older "notes" key becomes one
        // note with a new random id and the current time.
        if (data.notes.isEmpty() && !legacyNote.isBlank()) {
            data.notes.add(new PhoneNote(UUID.randomUUID(), legacyNote, 0xFFFFE082,
                    0xFF3A3025, System.currentTimeMillis(), false, "minecraft:default",
                    false, false, 1, List.of()));
        }
        // A stored settings entry wins. Otherwise a true "darkMode" flag yields default settings
        // with only the first component set to "dark", and without either the field default
        // remains.
        if (tag.m_128425_("settings", 10)) {
            data.settings = PhoneSettings.load(tag.m_128469_("settings"));
        } else if (tag.m_128471_("darkMode")) {
            PhoneSettings defaults = PhoneSettings.defaults();
            data.settings = new PhoneSettings("dark", defaults.accentColor(),
                    defaults.wallpaper(), defaults.soundsEnabled(),
                    defaults.soundVolume(), defaults.notificationsEnabled(),
                    defaults.twentyFourHourTime(), defaults.confirmBeforeDelete(),
                    defaults.openLastApp(), defaults.showClock(),
                    defaults.showAppLabels(), defaults.homeLayout(),
                    defaults.messageRingtone(), defaults.lockScreenEnabled(),
                    defaults.lockPin(), defaults.lockWallpaper(),
                    defaults.interfaceTextSize(), defaults.animationMode(),
                    defaults.highContrast(), defaults.leftHanded(),
                    defaults.escapeAction(), defaults.pauseInSingleplayer(),
                    defaults.closeOnDamage(), defaults.buttonSoundsEnabled(),
                    defaults.buttonSoundVolume(), defaults.homeAppOrder(),
                    defaults.showHomeInfoWidget(), defaults.showHomeMessagesWidget(),
                    defaults.showHomeNotesWidget(), defaults.showHomeProfileWidget(),
                    defaults.expandHomeMessagesWidget(),
                    defaults.expandHomeWeatherWidget(), defaults.homeWidgetLayout(),
                    defaults.lockNotificationPrivacy(), defaults.callRingtone(),
                    defaults.visualTheme());
        }
        data.lastApp = tag.m_128461_("lastApp");
        // The stored status goes through the same normalization as setMessageStatus, so a missing
        // or unexpected value is handled the same way as user input.
        data.messageStatus = MessagePresence.normalizePreference(
                tag.m_128461_("messageStatus"));
        if (tag.m_128425_("messageProfile", 10)) {
            data.messageProfile = MessageProfile.load(tag.m_128469_("messageProfile"));
        }
        if (tag.m_128425_("conversationAppearance", 10)) {
            data.conversationAppearance = ConversationAppearance.load(
                    tag.m_128469_("conversationAppearance"));
        }
        if (tag.m_128425_("communicationPrivacy", 10)) {
            data.communicationPrivacy = CommunicationPrivacy.load(
                    tag.m_128469_("communicationPrivacy"));
        }
        // Messages and contacts pass through addMessage and addContact, so the caps, duplicate-id
        // refusal and the name sort apply to stored data as well.
        tag.m_128437_("messages", 10).forEach(entry -> data.addMessage(PhoneMessage.load((CompoundTag) entry)));
        tag.m_128437_("contacts", 10).forEach(entry -> data.addContact(PhoneContact.load((CompoundTag) entry)));
        // Requests from players who are already contacts are skipped, and addContactRequest
        // applies the 128 cap.
        tag.m_128437_("contactRequests", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("playerId") && data.contacts.stream()
                    .noneMatch(contact -> contact.id().equals(value.m_128342_("playerId")))) {
                data.addContactRequest(value.m_128342_("playerId"));
            }
        });
        // Goes through rememberDismissedLegacyContact so the 2048 cap and the oldest-first order
        // also hold after loading.
        tag.m_128437_("dismissedLegacyContacts", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("playerId")) {
                data.rememberDismissedLegacyContact(value.m_128342_("playerId"));
            }
        });
        // Favorites, pins, nicknames, drafts and contact notification preferences are kept only
        // for ids present in the contacts loaded above, which is why contacts must load first.
        tag.m_128437_("favoriteContacts", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("playerId") && data.contacts.stream()
                    .anyMatch(contact -> contact.id().equals(
                            value.m_128342_("playerId")))) {
                data.favoriteContacts.add(value.m_128342_("playerId"));
            }
        });
        tag.m_128437_("savedMarketplaceListings", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("listingId")
                    && data.savedMarketplaceListings.size() < MAX_SAVED_MARKETPLACE_LISTINGS) {
                data.savedMarketplaceListings.add(value.m_128342_("listingId"));
            }
        });
        tag.m_128437_("pinnedConversations", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            // Pins are limited to three here as well, so only the first three valid stored pins
            // survive.
            if (value.m_128403_("playerId") && data.pinnedConversations.size() < 3
                    && data.contacts.stream().anyMatch(contact ->
                            contact.id().equals(value.m_128342_("playerId")))) {
                data.pinnedConversations.add(value.m_128342_("playerId"));
            }
        });
        tag.m_128437_("contactNicknames", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("playerId") && data.contacts.stream()
                    .anyMatch(contact -> contact.id().equals(
                            value.m_128342_("playerId")))) {
                String nickname = value.m_128461_("nickname");
                // Blank nicknames and empty drafts are skipped, matching the rules of their
                // setters.
                if (!nickname.isBlank()) {
                    data.contactNicknames.put(value.m_128342_("playerId"), nickname);
                }
            }
        });
        tag.m_128437_("messageDrafts", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("playerId") && data.contacts.stream()
                    .anyMatch(contact -> contact.id().equals(
                            value.m_128342_("playerId")))) {
                String draft = value.m_128461_("draft");
                if (!draft.isEmpty()) {
                    data.messageDrafts.put(value.m_128342_("playerId"), draft);
                }
            }
        });
        // Blocked players are restored without any contact check, as with setBlocked.
        tag.m_128437_("blockedPlayers", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("playerId")) {
                data.blockedPlayers.add(value.m_128342_("playerId"));
            }
        });
        tag.m_128437_("groupNotificationSettings", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("groupId") && value.m_128425_("settings", 10)) {
                // Group settings, wallpapers and read times go through their setters, so the
                // 128-group caps, wallpaper normalization and the non-negative read time apply.
                data.setGroupNotificationSettings(value.m_128342_("groupId"),
                        GroupNotificationSettings.load(value.m_128469_("settings")));
            }
        });
        tag.m_128437_("groupWallpapers", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("groupId") && value.m_128425_("wallpaper", 8)) {
                data.setGroupWallpaper(value.m_128342_("groupId"),
                        value.m_128461_("wallpaper"));
            }
        });
        tag.m_128437_("groupReadStates", 10).forEach(entry -> {
            CompoundTag value = (CompoundTag) entry;
            if (value.m_128403_("groupId") && value.m_128425_("readAt", 4)) {
                data.setGroupLastReadAt(value.m_128342_("groupId"),
                        value.m_128454_("readAt"));
            }
        });
        tag.m_128437_("recentNotifications", 10).forEach(entry -> {
            PhoneNotificationEntry notification = PhoneNotificationEntry.load(
                    (CompoundTag) entry);
            // Entries that load as null are skipped; the rest keep their saved newest-first order
            // up to 48.
            if (notification != null && data.notifications.size()
                    < MAX_RECENT_NOTIFICATIONS) {
                data.notifications.add(notification);
            }
        });
        // Without a stored installed-apps entry, the default app set from the field initializer
        // stays.
        if (tag.m_128425_("installedApps", 8)) {
            data.installedApps.clear();
            data.installedApps.addAll(InstalledApps.parse(tag.m_128461_("installedApps")));
        }
        List<PhoneAppFolder> loadedFolders = new ArrayList<>();
        tag.m_128437_("appFolders", 10).forEach(entry ->
                loadedFolders.add(PhoneAppFolder.load((CompoundTag) entry)));
        // Folders are applied only after installed apps are restored, because setAppFolders drops
        // any app that is not installed.
        data.setAppFolders(loadedFolders);
        // Splits the comma-joined string, skips blank pieces and strips each key; an absent entry
        // leaves no denials.
        for (String permission : tag.m_128461_("deniedAppPermissions").split(",")) {
            if (!permission.isBlank()) data.deniedAppPermissions.add(permission.strip());
        }
        tag.m_128437_("appNotificationSettings", 10).forEach(value -> {
            CompoundTag entry = (CompoundTag) value;
            // Preferences for apps that InstalledApps does not report as supported are dropped
            // when loading.
            if (InstalledApps.supported(entry.m_128461_("appId"))
                    && entry.m_128425_("preference", 10)) {
                data.appNotificationSettings.put(entry.m_128461_("appId"),
                        NotificationPreference.load(entry.m_128469_("preference")));
            }
        });
        tag.m_128437_("contactNotificationSettings", 10).forEach(value -> {
            CompoundTag entry = (CompoundTag) value;
            if (entry.m_128403_("contactId") && entry.m_128425_("preference", 10)
                    && data.contacts.stream().anyMatch(contact ->
                    contact.id().equals(entry.m_128342_("contactId")))) {
                data.contactNotificationSettings.put(entry.m_128342_("contactId"),
                        NotificationPreference.load(entry.m_128469_("preference")));
            }
        });
        // Alarms and calendar events go through their upsert methods, so duplicate ids collapse,
        // the caps apply and both lists are re-sorted.
        tag.m_128437_("alarms", 10).forEach(entry ->
                data.upsertAlarm(PhoneAlarm.load((CompoundTag) entry)));
        tag.m_128437_("calendarEvents", 10).forEach(entry ->
                data.upsertCalendarEvent(PhoneCalendarEvent.load((CompoundTag) entry)));
        tag.m_128437_("callHistory", 10).forEach(entry -> {
            PhoneCallHistoryEntry history = PhoneCallHistoryEntry.load((CompoundTag) entry);
            // Call history and bank history are restored in saved order up to 100. Null entries
            // are skipped and, unlike the add methods, ids are not de-duplicated.
            if (history != null && data.callHistory.size() < MAX_CALL_HISTORY) {
                data.callHistory.add(history);
            }
        });
        // The account id is normalized and kept even when the account is not valid, so a later
        // createBankAccount with a different id can rewrite history that refers to it.
        data.bankAccountId = BankCurrency.normalizeStoredAccountId(
                tag.m_128461_("bankAccountId"));
        data.bankAccountName = BankSecurity.normalizeAccountName(
                tag.m_128461_("bankAccountName"));
        data.bankSecuritySalt = tag.m_128461_("bankSecuritySalt");
        data.bankSecurityHash = tag.m_128461_("bankSecurityHash");
        // The account only counts as created if the stored flag is set, the id is already in
        // normalized transfer form, the name is non-blank and the credentials pass validation.
        data.bankAccountCreated = tag.m_128471_("bankAccountCreated")
                && BankCurrency.normalizeTransferId(data.bankAccountId).equals(data.bankAccountId)
                && !data.bankAccountName.isBlank()
                && BankSecurity.validStoredCredentials(data.bankSecuritySalt, data.bankSecurityHash);
        // For an invalid account, name and credentials are wiped so verifyBankSecurityCode and the
        // getters do not expose leftover values.
        if (!data.bankAccountCreated) {
            data.bankAccountName = "";
            data.bankSecuritySalt = "";
            data.bankSecurityHash = "";
        }
        if (tag.m_128425_("bankBalanceCents", 4)) {
            // The balance goes through the clamping setter; without a stored value it stays 0.
            data.setBankBalanceCents(tag.m_128454_("bankBalanceCents"));
        }
        // The unlock flag is overwritten only when a value is stored, so the default of true
        // otherwise remains.
        if (tag.m_128425_("bankRequireUnlockOnOpen", 1)) {
            data.bankRequireUnlockOnOpen = tag.m_128471_("bankRequireUnlockOnOpen");
        }
        tag.m_128437_("bankTransactions", 10).forEach(entry -> {
            BankTransaction transaction = BankTransaction.load((CompoundTag) entry);
            if (transaction != null && data.bankTransactions.size() < MAX_BANK_HISTORY) {
                data.bankTransactions.add(transaction);
            }
        });
        data.minecraftName = tag.m_128461_("minecraftName");
        // The owner id is set only when present, so an unclaimed phone stays claimable after
        // loading.
        if (tag.m_128403_("phoneOwnerId")) {
            data.phoneOwnerId = tag.m_128342_("phoneOwnerId");
        }
        data.phoneOwnerName = tag.m_128461_("phoneOwnerName");
        // The phone number is read back as stored and not derived again from the owner id.
        data.phoneNumber = tag.m_128451_("phoneNumber");
        return data;
    }
}
