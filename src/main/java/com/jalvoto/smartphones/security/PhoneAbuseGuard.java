/*
 * Enforces per-player rate limits and cooldowns on phone, bank and marketplace actions, held only
 * in memory. Most allow methods pass an action name, a limit and a window to the shared
 * sliding-window check, which keeps a deque of accepted timestamps per player and action. Calls
 * add a last-success cooldown on top of that check, and reports use only a cooldown. Every public
 * method is synchronized on the class, so one lock guards all three maps. clear and forget drop
 * state for everyone or for one player.
 */
package com.jalvoto.smartphones.security;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PhoneAbuseGuard
{
    private static final long TEN_SECONDS = 10_000L;
    private static final long ONE_MINUTE = 60_000L;

    /**
     * Each deque is ordered oldest first, because allow only appends the current time. Trimming
     * can therefore stop at the first entry still inside the window.
     */
    private static final Map<Key, ArrayDeque<Long>> EVENTS = new HashMap<>();
    private static final Map<UUID, Long> LAST_CALL = new HashMap<>();
    private static final Map<UUID, Long> LAST_REPORT = new HashMap<>();

    private PhoneAbuseGuard()
    {
    }

    public static synchronized boolean allowDirectMessage(UUID playerId)
    {
        return allow(playerId, "direct_message", PhoneAbuseConfig.directMessageLimit(), TEN_SECONDS);
    }

    public static synchronized boolean allowGroupMessage(UUID playerId)
    {
        return allow(playerId, "group_message", PhoneAbuseConfig.groupMessageLimit(), TEN_SECONDS);
    }

    public static synchronized boolean allowPhotoUpload(UUID playerId)
    {
        return allow(playerId, "photo_upload", PhoneAbuseConfig.photoUploadLimit(), ONE_MINUTE);
    }

    public static synchronized boolean allowPhotoDownload(UUID playerId)
    {
        return allow(playerId, "photo_download", PhoneAbuseConfig.photoDownloadLimit(), TEN_SECONDS);
    }

    public static synchronized boolean allowContactRequest(UUID playerId)
    {
        return allow(playerId, "contact_request", PhoneAbuseConfig.contactRequestLimit(), ONE_MINUTE);
    }

    public static synchronized boolean allowGroupCreate(UUID playerId)
    {
        return allow(playerId, "group_create", PhoneAbuseConfig.groupCreateLimit(), ONE_MINUTE);
    }

    /**
     * The bank and marketplace limits are fixed in code and cannot be changed through the config.
     */
    public static synchronized boolean allowBankTransfer(UUID playerId)
    {
        return allow(playerId, "bank_transfer", 5, TEN_SECONDS);
    }

    public static synchronized boolean allowBankAccountCreate(UUID playerId)
    {
        return allow(playerId, "bank_account_create", 4, ONE_MINUTE);
    }

    public static synchronized boolean allowBankUnlock(UUID playerId)
    {
        return allow(playerId, "bank_unlock", 6, TEN_SECONDS);
    }

    public static synchronized boolean allowMarketplaceListing(UUID playerId)
    {
        return allow(playerId, "marketplace_listing", 4, ONE_MINUTE);
    }

    public static synchronized boolean allowMarketplaceMessage(UUID playerId)
    {
        return allow(playerId, "marketplace_message", 8, TEN_SECONDS);
    }

    public static synchronized boolean allowMarketplaceSave(UUID playerId)
    {
        return allow(playerId, "marketplace_save", 20, TEN_SECONDS);
    }

    /**
     * The cooldown is checked first, and LAST_CALL is updated only after both checks pass.
     * Example: with an 8s cooldown, a call at 0s and a retry at 5s gives 5000 < 8000, so the retry
     * is rejected without using a slot in the per-minute window or restarting the cooldown.
     */
    public static synchronized boolean allowCall(UUID playerId)
    {
        final long now = System.currentTimeMillis();
        final long cooldown = PhoneAbuseConfig.callCooldownSeconds() * 1000L;
        final Long previous = LAST_CALL.get(playerId);
        if (previous != null && now - previous < cooldown)
            return false;
        if (!allow(playerId, "call", PhoneAbuseConfig.callLimit(), ONE_MINUTE))
            return false;
        LAST_CALL.put(playerId, now);
        return true;
    }

    /**
     * Only a cooldown applies here, with no count window. Example: with a 60s cooldown, a report
     * at 0s blocks any further report until 60000 ms have passed.
     */
    public static synchronized boolean allowReport(UUID playerId)
    {
        final long now = System.currentTimeMillis();
        final long cooldown = PhoneAbuseConfig.reportCooldownSeconds() * 1000L;
        final Long previous = LAST_REPORT.get(playerId);
        if (previous != null && now - previous < cooldown)
            return false;
        LAST_REPORT.put(playerId, now);
        return true;
    }

    /**
     * Not synchronized itself; it relies on the public callers holding the class lock. Example
     * with limit 8 and window 10000: accepted events at 0s through 7s fill the deque, so an
     * attempt at 9s is rejected. At 10s the 0s entry is dropped (10000 >= 10000), which leaves 7
     * entries, and the attempt is accepted. Rejected attempts are never recorded, so retrying does
     * not extend a block.
     */
    private static boolean allow(UUID playerId, String action, int limit, long window)
    {
        final long now = System.currentTimeMillis();
        final ArrayDeque<Long> timestamps = EVENTS.computeIfAbsent(new Key(playerId, action),
                ignored -> new ArrayDeque<>());
        while (!timestamps.isEmpty() && now - timestamps.peekFirst() >= window)
            timestamps.removeFirst();
        if (timestamps.size() >= limit)
            return false;
        timestamps.addLast(now);
        return true;
    }

    public static synchronized void clear()
    {
        EVENTS.clear();
        LAST_CALL.clear();
        LAST_REPORT.clear();
    }

    public static synchronized void forget(UUID playerId)
    {
        // Removes the entries for every action this player has, not just one.
        EVENTS.keySet().removeIf(key -> key.playerId().equals(playerId));
        LAST_CALL.remove(playerId);
        LAST_REPORT.remove(playerId);
    }

    /**
     * Record equality covers both fields, so one player's limits for different actions are counted
     * separately.
     */
    private record Key(UUID playerId, String action)
    {
    }
}
