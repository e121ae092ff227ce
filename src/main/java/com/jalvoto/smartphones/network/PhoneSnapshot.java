/*
 * Builds an immutable view of one phone's state for the network layer. The static of method copies
 * most fields from a PhoneData, adds the contact and group lists the caller has already built, and
 * drops notifications whose type is "bank" or "marketplace". The accessor helpers below treat a
 * null list, map or bank account as empty or default, so callers can query a snapshot without
 * null-checking each field.
 */
package com.jalvoto.smartphones.network;

import com.jalvoto.smartphones.data.BankTransaction;
import com.jalvoto.smartphones.data.CommunicationPrivacy;
import com.jalvoto.smartphones.data.ConversationAppearance;
import com.jalvoto.smartphones.data.GroupNotificationSettings;
import com.jalvoto.smartphones.data.MarketplaceConversation;
import com.jalvoto.smartphones.data.MarketplaceListing;
import com.jalvoto.smartphones.data.MessageProfile;
import com.jalvoto.smartphones.data.NotificationPreference;
import com.jalvoto.smartphones.data.PhoneAlarm;
import com.jalvoto.smartphones.data.PhoneAppFolder;
import com.jalvoto.smartphones.data.PhoneCalendarEvent;
import com.jalvoto.smartphones.data.PhoneCallHistoryEntry;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.PhoneGroupMessage;
import com.jalvoto.smartphones.data.PhoneMessage;
import com.jalvoto.smartphones.data.PhoneNote;
import com.jalvoto.smartphones.data.PhoneNotificationEntry;
import com.jalvoto.smartphones.data.PhoneSettings;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public record PhoneSnapshot(List<PhoneNote> notes, PhoneSettings settings, String lastApp, List<Contact> contacts,
        List<Contact> availableContacts, List<Contact> contactRequests, List<PhoneMessage> messages,
        String messageStatus, MessageProfile messageProfile, ConversationAppearance conversationAppearance, CommunicationPrivacy communicationPrivacy, List<Group> groups,
        List<UUID> blockedPlayers, List<UUID> favoriteContacts, List<String> installedApps,
        List<PhoneNotificationEntry> notifications, List<PhoneAppFolder> appFolders,
        List<String> deniedAppPermissions, Map<String, NotificationPreference> appNotificationSettings,
        Map<UUID, NotificationPreference> contactNotificationSettings, List<PhoneAlarm> alarms, List<PhoneCalendarEvent> calendarEvents, List<PhoneCallHistoryEntry> callHistory,
        List<UUID> pinnedConversations, Map<UUID, String> contactNicknames, Map<UUID, String> messageDrafts, UUID phoneOwnerId, String phoneOwnerName, int phoneNumber, List<UUID> savedMarketplaceListings,
        List<MarketplaceListing> marketplaceListings, List<MarketplaceConversation> marketplaceConversations,
        BankAccount bankAccount) {
    /**
     * Status is free text and online() compares it case-sensitively: anything but exactly
     * "offline", such as "Offline" or "away", counts as online, and a null status throws.
     */
    public record Contact(UUID id, String name, String username, String status, boolean readReceipts) {
        public boolean online() {
            return !status.equals("offline");
        }
    }

    public record Group(UUID id, String name, UUID owner, List<UUID> moderators, GroupNotificationSettings notificationSettings,
                        List<Contact> members, List<PhoneGroupMessage> messages, String background, String icon, long lastReadAt) {
    }

    public record BankAccount(boolean created, boolean requireUnlockOnOpen, boolean authenticated, String accountName, String accountId,
                              long balanceCents, List<BankTransaction> transactions) {
    }

    public static PhoneSnapshot of(PhoneData data, List<Contact> contacts, List<Contact> availableContacts,
            List<Contact> contactRequests, List<Group> groups, boolean bankAuthenticated,
            List<MarketplaceListing> marketplaceListings, List<MarketplaceConversation> marketplaceConversations) {
        boolean exposeBank = false;
        // Only bank and marketplace notifications are removed; any other type is kept, including a
        // null type, because the constant-first equals never throws.
        List<PhoneNotificationEntry> visibleNotifications = data.notifications().stream()
                .filter(entry -> !"bank".equals(entry.type()))
                .filter(entry -> !"marketplace".equals(entry.type()))
                .toList();
        // Arguments follow the record's component order exactly. If a component moves without this
        // call changing, neighbouring lists of the same type, such as contacts, availableContacts
        // and contactRequests, would swap silently instead of failing to compile.
        return new PhoneSnapshot(data.notes(), data.settings(), data.lastApp(), contacts, availableContacts,
                contactRequests,
                data.messages(), data.messageStatus(), data.messageProfile(), data.conversationAppearance(), data.communicationPrivacy(), groups, data.blockedPlayers(), data.favoriteContacts(),
            data.installedApps(), visibleNotifications, data.appFolders(), data.deniedAppPermissions(),
            data.appNotificationSettings(), data.contactNotificationSettings(), data.alarms(), data.calendarEvents(), data.callHistory(),
            data.pinnedConversations(), data.contactNicknames(), data.messageDrafts(), data.phoneOwnerId(), data.phoneOwnerName(), data.phoneNumber(), List.of(),
                List.of(),
                List.of(),
                new BankAccount(false, data.bankRequireUnlockOnOpen(), exposeBank, exposeBank ? data.bankAccountName() : "",
                    exposeBank && data.bankAccountCreated() ? data.bankAccountId() : "",
                    exposeBank ? data.bankBalanceCents() : 0L, exposeBank ? data.bankTransactions() : List.of()));
    }

    /**
     * The "settings" app counts as installed even when installedApps is null or lacks it. Any
     * other id must appear in the list.
     */
    public boolean appInstalled(String appId) {
        return appId.equals("settings") || (installedApps != null && installedApps.contains(appId));
    }

    /**
     * Denials are stored as "appId:permission" strings, so app "camera" with permission "storage"
     * looks up "camera:storage". A null list means nothing is denied, so every permission is
     * granted.
     */
    public boolean permissionGranted(String appId, String permission) {
        return deniedAppPermissions == null || !deniedAppPermissions.contains(appId + ":" + permission);
    }

    /**
     * Falls back to NotificationPreference.defaults() both when the whole map is null and when the
     * app has no entry.
     */
    public NotificationPreference notificationForApp(String appId) {
        return appNotificationSettings == null
                ? NotificationPreference.defaults()
                : appNotificationSettings.getOrDefault(appId, NotificationPreference.defaults());
    }

    /**
     * Same fallback as notificationForApp, keyed by contact UUID instead of app id.
     */
    public NotificationPreference notificationForContact(UUID contactId) {
        return contactNotificationSettings == null
                ? NotificationPreference.defaults()
                : contactNotificationSettings.getOrDefault(contactId, NotificationPreference.defaults());
    }

    public CommunicationPrivacy privacy() {
        return communicationPrivacy == null ? CommunicationPrivacy.defaults() : communicationPrivacy;
    }

    /**
     * A snapshot without a bank account reports one that is not created and not authenticated but
     * still requires unlock on open, with empty names, zero balance and no transactions.
     */
    public BankAccount bank() {
        return bankAccount == null ? new BankAccount(false, true, false, "", "", 0, List.of()) : bankAccount;
    }

    public List<MarketplaceListing> marketplace() {
        return marketplaceListings == null ? List.of() : marketplaceListings;
    }

    /**
     * Returns a fresh List.copyOf on every call, so callers cannot change the stored list through
     * it. List.copyOf rejects null elements.
     */
    public List<UUID> savedMarketplace() {
        return savedMarketplaceListings == null ? List.of() : List.copyOf(savedMarketplaceListings);
    }

    /**
     * The null check must stay ahead of contains, because lists made by List.copyOf throw
     * NullPointerException when asked whether they contain null.
     */
    public boolean marketplaceSaved(UUID listingId) {
        return listingId != null && savedMarketplace().contains(listingId);
    }

    public List<MarketplaceConversation> marketplaceChats() {
        return marketplaceConversations == null ? List.of() : marketplaceConversations;
    }

    /**
     * A null pinned list means no conversation is pinned.
     */
    public boolean conversationPinned(UUID contactId) {
        return pinnedConversations != null && pinnedConversations.contains(contactId);
    }

    public String contactNickname(UUID contactId) {
        return contactNicknames == null ? "" : contactNicknames.getOrDefault(contactId, "");
    }

    /**
     * A nickname made only of whitespace counts as blank, so the contact's own name is shown. A
     * missing nickname comes back as "" from contactNickname.
     */
    public String displayName(Contact contact) {
        String nickname = contactNickname(contact.id());
        return nickname.isBlank() ? contact.name() : nickname;
    }
}
