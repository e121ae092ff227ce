/*
 * Holds the client's copy of phone data sent by the server: the latest decoded snapshot, the
 * replies to single requests, battery figures, unsent drafts and typing indicators, all in static
 * fields of a class that is never instantiated. update swaps in a new snapshot and bumps the
 * shared revision. Each receive method stores one reply and bumps that reply's own counter, so a
 * screen that remembers the last counter it saw can tell a new reply apart from an old one, even
 * when the text is the same. clearSession puts the data back to its starting values between
 * sessions.
 */
package com.jalvoto.smartphones.client;

import com.google.gson.Gson;
import com.jalvoto.smartphones.app.InstalledApps;
import com.jalvoto.smartphones.call.PhoneCallState;
import com.jalvoto.smartphones.data.CommunicationPrivacy;
import com.jalvoto.smartphones.data.ConversationAppearance;
import com.jalvoto.smartphones.data.MessageProfile;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.item.BatteryEstimator;
import com.jalvoto.smartphones.item.PhoneBattery;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class ClientPhoneState {

    /**
     * One shared instance, used only by update to decode the snapshot JSON.
     */
    private static final Gson GSON = new Gson();
    /**
     * Starts as a placeholder so get() returns a usable snapshot before any update arrives; update
     * only ever replaces it with a non-null decode.
     */
    private static PhoneSnapshot snapshot = emptySnapshot();
    /**
     * Bumped by every accepted update and by clearSession. Readers compare it with the value they
     * last saw to know when to redraw.
     */
    private static long revision;
    /**
     * Each result string below is paired with a revision counter. The matching receive method
     * overwrites the string and increments the counter, so two identical replies in a row still
     * count as two.
     */
    private static String profileSaveResult = "";
    private static long profileSaveRevision;
    private static String contactAddResult = "";
    private static long contactAddRevision;
    private static String contactSearchStatus = "";
    private static PhoneSnapshot.Contact contactSearchResult;
    private static long contactSearchRevision;
    private static String groupCreateResult = "";
    private static UUID createdGroupId;
    private static long groupCreateRevision;
    private static String messageSendResult = "";
    private static long messageSendRevision;
    private static String reportResult = "";
    private static long reportRevision;
    private static String bankTransferResult = "";
    private static String bankTransferRecipient = "";
    private static long bankTransferAmountCents;
    private static long bankTransferRevision;
    private static String bankAccountCreationResult = "";
    private static String bankCreatedTransferId = "";
    private static long bankAccountCreationRevision;
    private static String bankUnlockResult = "";
    private static long bankUnlockRevision;
    private static String bankSettingsResult = "";
    private static long bankSettingsRevision;
    private static String marketplaceActionResult = "";
    private static UUID marketplaceListingId;
    private static long marketplaceActionRevision;
    private static String marketplaceBalanceResult = "";
    private static long marketplaceBalanceCents;
    private static long marketplaceBalanceRevision;
    /**
     * Player id mapped to the Util.m_137550_ time when that player's indicator lapses. Stale
     * entries are dropped only when isTyping reads them.
     */
    private static final Map<UUID, Long> TYPING_UNTIL = new HashMap<>();
    /**
     * Group id, then player id, mapped to the name to show and its expiry. Inner maps are removed
     * once they become empty.
     */
    private static final Map<UUID, Map<UUID, GroupTyping>> GROUP_TYPING = new HashMap<>();
    /**
     * Drafts typed on this client. They take precedence over the drafts in the snapshot and are
     * cleared when the phone owner changes.
     */
    private static final Map<UUID, String> LOCAL_DRAFTS = new HashMap<>();
    /**
     * These starting values match the ones clearSession restores; receiveBattery replaces them.
     */
    private static int batteryUnits = PhoneBattery.MAX_UNITS;
    private static boolean charging;
    private static boolean batterySaver;
    private static int standbyDrainSeconds = 300;
    private static int screenDrainSeconds = 120;
    private static int callDrainSeconds = 60;
    private static int chargeIntervalTicks = 30;

    private ClientPhoneState() {
    }

    /**
     * Uses empty lists and maps, default settings and a null owner id, so ownerId falls back to
     * the local player until a real snapshot arrives.
     */
    private static PhoneSnapshot emptySnapshot() {
        return new PhoneSnapshot(List.of(), PhoneSettings.defaults(), "", List.of(), List.of(), List.of(),
                List.of(), "online", MessageProfile.empty(), ConversationAppearance.defaults(),
                CommunicationPrivacy.defaults(), List.of(), List.of(), List.of(), InstalledApps.defaults(),
                List.of(), List.of(), List.of(), Map.of(), Map.of(), List.of(), List.of(), List.of(), List.of(),
                Map.of(), Map.of(), null, "", 0, List.of(), List.of(), List.of(),
                new PhoneSnapshot.BankAccount(false, true, false, "", "", 0L, List.of()));
    }

    /**
     * The per-request revision counters are left as they are; only the shared revision is
     * incremented, so views that watch it redraw with the cleared data.
     */
    public static void clearSession() {
        snapshot = emptySnapshot();
        profileSaveResult = "";
        contactAddResult = "";
        contactSearchStatus = "";
        contactSearchResult = null;
        groupCreateResult = "";
        createdGroupId = null;
        messageSendResult = "";
        reportResult = "";
        bankTransferResult = "";
        bankTransferRecipient = "";
        bankTransferAmountCents = 0;
        bankAccountCreationResult = "";
        bankCreatedTransferId = "";
        bankUnlockResult = "";
        bankSettingsResult = "";
        marketplaceActionResult = "";
        marketplaceListingId = null;
        marketplaceBalanceResult = "";
        marketplaceBalanceCents = 0;
        LOCAL_DRAFTS.clear();
        TYPING_UNTIL.clear();
        GROUP_TYPING.clear();
        batteryUnits = PhoneBattery.MAX_UNITS;
        charging = false;
        batterySaver = false;
        standbyDrainSeconds = 300;
        screenDrainSeconds = 120;
        callDrainSeconds = 60;
        chargeIntervalTicks = 30;
        revision++;
    }

    public static PhoneSnapshot get() {
        return snapshot;
    }

    public static long revision() {
        return revision;
    }

    public static String profileSaveResult() {
        return profileSaveResult;
    }

    public static long profileSaveRevision() {
        return profileSaveRevision;
    }

    public static String contactAddResult() {
        return contactAddResult;
    }

    public static long contactAddRevision() {
        return contactAddRevision;
    }

    public static String contactSearchStatus() {
        return contactSearchStatus;
    }

    public static PhoneSnapshot.Contact contactSearchResult() {
        return contactSearchResult;
    }

    public static long contactSearchRevision() {
        return contactSearchRevision;
    }

    public static String groupCreateResult() {
        return groupCreateResult;
    }

    public static UUID createdGroupId() {
        return createdGroupId;
    }

    public static long groupCreateRevision() {
        return groupCreateRevision;
    }

    public static String messageSendResult() {
        return messageSendResult;
    }

    public static long messageSendRevision() {
        return messageSendRevision;
    }

    public static String reportResult() {
        return reportResult;
    }

    public static long reportRevision() {
        return reportRevision;
    }

    public static String bankTransferResult() {
        return bankTransferResult;
    }

    public static String bankTransferRecipient() {
        return bankTransferRecipient;
    }

    public static long bankTransferAmountCents() {
        return bankTransferAmountCents;
    }

    public static long bankTransferRevision() {
        return bankTransferRevision;
    }

    public static String bankAccountCreationResult() {
        return bankAccountCreationResult;
    }

    public static String bankCreatedTransferId() {
        return bankCreatedTransferId;
    }

    public static long bankAccountCreationRevision() {
        return bankAccountCreationRevision;
    }

    public static String bankUnlockResult() {
        return bankUnlockResult;
    }

    public static long bankUnlockRevision() {
        return bankUnlockRevision;
    }

    public static String bankSettingsResult() {
        return bankSettingsResult;
    }

    public static long bankSettingsRevision() {
        return bankSettingsRevision;
    }

    public static String marketplaceActionResult() {
        return marketplaceActionResult;
    }

    public static UUID marketplaceListingId() {
        return marketplaceListingId;
    }

    public static long marketplaceActionRevision() {
        return marketplaceActionRevision;
    }

    public static String marketplaceBalanceResult() {
        return marketplaceBalanceResult;
    }

    public static long marketplaceBalanceCents() {
        return marketplaceBalanceCents;
    }

    public static long marketplaceBalanceRevision() {
        return marketplaceBalanceRevision;
    }

    public static int batteryUnits() {
        return batteryUnits;
    }

    /**
     * Worked example: 5050 units gives (5050 + 99) / 100 = 51, and a single unit gives 1. Zero or
     * below gives 0.
     */
    public static int batteryPercent() {
        // 100 units per percent, rounded up so any remaining charge shows at least 1%
        return batteryUnits <= 0 ? 0 : Math.min(
                100,
                (batteryUnits + 99) / 100);
    }

    public static boolean charging() {
        return charging;
    }

    public static boolean batterySaver() {
        return batterySaver;
    }

    public static int standbyDrainSeconds() {
        return standbyDrainSeconds;
    }

    public static int screenDrainSeconds() {
        return screenDrainSeconds;
    }

    /**
     * Battery saver doubles the interval, so 120 becomes 240, while the raw screenDrainSeconds
     * value is left unchanged.
     */
    public static int effectiveScreenDrainSeconds() {
        return screenDrainSeconds * (batterySaver ? 2 : 1);
    }

    public static int callDrainSeconds() {
        return callDrainSeconds;
    }

    public static int chargeIntervalTicks() {
        return chargeIntervalTicks;
    }

    /**
     * Only the CONNECTED state counts; any other call state reads as no call.
     */
    public static boolean connectedCall() {
        return ClientCallState.get().state() == PhoneCallState.CONNECTED;
    }

    /**
     * Passes the current battery figures and live call state to BatteryEstimator, so the estimate
     * changes as soon as a call connects or ends.
     */
    public static long estimatedRemainingSeconds() {
        return BatteryEstimator.remainingSeconds(batteryUnits, standbyDrainSeconds, screenDrainSeconds,
                callDrainSeconds, batterySaver, connectedCall());
    }

    /**
     * Works from the rounded-up percentage rather than raw units.
     */
    public static long estimatedChargeSeconds() {
        return BatteryEstimator.chargeSeconds(batteryPercent(), chargeIntervalTicks);
    }

    /**
     * Battery saver forces "off" whatever animation mode the user has set in the snapshot
     * settings.
     */
    public static String effectiveAnimationMode() {
        return batterySaver ? "off" : snapshot.settings().animationMode();
    }

    /**
     * Units are clamped to 0..PhoneBattery.MAX_UNITS and every interval to at least 1, so a value
     * of 0 or -5 becomes 1. The shared revision is not bumped here.
     */
    public static void receiveBattery(
            int units,
            boolean isCharging,
            boolean saverEnabled,
            int standbySeconds,
            int screenSeconds,
            int callSeconds,
            int dockChargeIntervalTicks) {
        batteryUnits = Math.max(0, Math.min(PhoneBattery.MAX_UNITS, units));
        charging = isCharging;
        batterySaver = saverEnabled;
        standbyDrainSeconds = Math.max(1, standbySeconds);
        screenDrainSeconds = Math.max(1, screenSeconds);
        callDrainSeconds = Math.max(1, callSeconds);
        chargeIntervalTicks = Math.max(1,
                dockChargeIntervalTicks);
    }

    /**
     * Prefers the owner named in the snapshot, then the local player's UUID. With no player, it
     * returns new UUID(0L, 0L).
     */
    public static UUID ownerId() {
        if (snapshot.phoneOwnerId() != null) {
            return snapshot.phoneOwnerId();
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player == null ? new UUID(0L, 0L) : player.m_20148_();
    }

    public static String displayName(PhoneSnapshot.Contact contact) {
        return snapshot.displayName(contact);
    }

    public static boolean marketplaceSaved(UUID listingId) {
        return snapshot.marketplaceSaved(listingId);
    }

    /**
     * A local draft wins even if the server holds a different one. A decoded snapshot may carry a
     * null drafts map, which is treated as having no draft.
     */
    public static String messageDraft(UUID contactId) {
        if (LOCAL_DRAFTS.containsKey(contactId)) {
            return LOCAL_DRAFTS.get(contactId);
        }
        return snapshot.messageDrafts() == null ? "" : snapshot.messageDrafts().getOrDefault(contactId, "");
    }

    /**
     * Null or empty text removes the local entry, so messageDraft falls back to the server's draft
     * rather than returning an empty string.
     */
    public static void setLocalDraft(UUID contactId, String draft) {
        if (draft == null || draft.isEmpty()) {
            LOCAL_DRAFTS.remove(contactId);
        } else {
            LOCAL_DRAFTS.put(contactId, draft);
        }
    }

    /**
     * The comparison is strict: an entry whose expiry equals the current time still counts as
     * typing. Expired entries are removed as they are read.
     */
    public static boolean isTyping(UUID playerId) {
        Long until = TYPING_UNTIL.get(playerId);
        if (until == null) {
            return false;
        }
        if (until < Util.m_137550_()) {
            TYPING_UNTIL.remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * A null decode leaves both the snapshot and the revision untouched. Malformed JSON makes Gson
     * throw, and that exception is not caught here.
     */
    public static void update(String json) {
        PhoneSnapshot decoded = GSON.fromJson(json, PhoneSnapshot.class);
        if (decoded != null) {
            UUID previousOwner = snapshot.phoneOwnerId();
            snapshot = decoded;
            // Drafts and typing state belong to one owner. Because Objects.equals treats the
            // placeholder's null owner as different from any real id, the first real snapshot also
            // clears them.
            if (!Objects.equals(previousOwner, decoded.phoneOwnerId())) {
                LOCAL_DRAFTS.clear();
                TYPING_UNTIL.clear();
                GROUP_TYPING.clear();
            }
            revision++;
        }
    }

    public static void receiveProfileSaveResult(String result) {
        profileSaveResult = result;
        profileSaveRevision++;
    }

    public static void receiveContactAddResult(String result) {
        contactAddResult = result;
        contactAddRevision++;
    }

    /**
     * Only the exact status "found" builds a contact; any other status clears the previous result.
     * result must not be null, because equals is called on it.
     */
    public static void receiveContactSearchResult(String result, UUID playerId, String name,
                                                  String username, String status, boolean readReceipts) {
        contactSearchStatus = result;
        contactSearchResult = result.equals("found")
                ? new PhoneSnapshot.Contact(playerId, name, username, status, readReceipts)
                : null;
        contactSearchRevision++;
    }

    /**
     * groupId is stored exactly as given, with no null check.
     */
    public static void receiveGroupCreateResult(String result, UUID groupId) {
        groupCreateResult = result;
        createdGroupId = groupId;
        groupCreateRevision++;
    }

    public static void receiveMessageSendResult(String result) {
        messageSendResult = result;
        messageSendRevision++;
    }

    public static void receiveReportResult(String result) {
        reportResult = result;
        reportRevision++;
    }

    /**
     * Null strings become "" and negative amounts become 0, so -500 is stored as 0 and the getters
     * never hand back null.
     */
    public static void receiveBankTransferResult(String result, String recipientName, long amountCents) {
        bankTransferResult = result == null ? "" : result;
        bankTransferRecipient = recipientName == null ? "" : recipientName;
        bankTransferAmountCents = Math.max(0L, amountCents);
        bankTransferRevision++;
    }

    public static void receiveBankAccountCreationResult(String result, String transferId) {
        bankAccountCreationResult = result == null ? "" : result;
        bankCreatedTransferId = transferId == null ? "" : transferId;
        bankAccountCreationRevision++;
    }

    public static void receiveBankUnlockResult(String result) {
        bankUnlockResult = result == null ? "" : result;
        bankUnlockRevision++;
    }

    public static void receiveBankSettingsResult(String result) {
        bankSettingsResult = result == null ? "" : result;
        bankSettingsRevision++;
    }

    /**
     * Unlike the result string, the listing id is stored as given, even when it is null.
     */
    public static void receiveMarketplaceActionResult(String result, UUID listingId) {
        marketplaceActionResult = result == null ? "" : result;
        marketplaceListingId = listingId;
        marketplaceActionRevision++;
    }

    public static void receiveMarketplaceBalanceResult(String result, long balanceCents) {
        marketplaceBalanceResult = result == null ? "" : result;
        marketplaceBalanceCents = Math.max(0L, balanceCents);
        marketplaceBalanceRevision++;
    }

    /**
     * Each true signal moves the expiry 3500 past the current time, so repeated signals keep the
     * indicator alive. false clears it at once.
     */
    public static void receiveTypingIndicator(UUID playerId, boolean typing) {
        if (typing) {
            TYPING_UNTIL.put(playerId, Util.m_137550_() + 3500L);
        } else {
            TYPING_UNTIL.remove(playerId);
        }
    }

    public static void receiveGroupTypingIndicator(UUID groupId, UUID playerId, String playerName,
                                                    boolean typing) {
        // computeIfAbsent creates a map even for a stop signal. The emptiness check below removes
        // it again, so a stop for an unknown group leaves no entry behind.
        Map<UUID, GroupTyping> players = GROUP_TYPING.computeIfAbsent(groupId, ignored -> new HashMap<>());
        if (typing) {
            players.put(playerId, new GroupTyping(playerName,
                    Util.m_137550_() + 3500L));
        } else {
            players.remove(playerId);
        }
        if (players.isEmpty()) {
            GROUP_TYPING.remove(groupId);
        }
    }

    /**
     * Prunes expired players before reading and drops the whole group once none are left. It
     * returns at most three distinct names in HashMap order, which is not stable. For example, two
     * players both named "Sam" appear once.
     */
    public static List<String> groupTypingNames(UUID groupId) {
        Map<UUID, GroupTyping> players = GROUP_TYPING.get(groupId);
        if (players == null) {
            return List.of();
        }
        long now = Util.m_137550_();
        players.entrySet().removeIf(entry -> entry.getValue().until() < now);
        if (players.isEmpty()) {
            GROUP_TYPING.remove(groupId);
            return List.of();
        }
        return players.values().stream()
                .map(GroupTyping::name)
                .distinct()
                .limit(3)
                .toList();
    }

    /**
     * Holds the name shown for one typing player and the Util.m_137550_ time at which that entry
     * lapses.
     */
    private record GroupTyping(String name, long until) {
    }
}
