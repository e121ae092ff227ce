/*
 * Immutable call-log entry written to and read from a CompoundTag. load is the only gate: it
 * rejects tags whose ids are absent or whose direction and outcome fall outside the fixed sets, by
 * returning null instead of throwing. save writes whatever strings the record holds without
 * checking them.
 */
package com.jalvoto.smartphones.data;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * One call as seen from one phone. Times are epoch milliseconds (0 = never), number is the other
 * phone's 4-digit number (0 when unknown).
 */
public record PhoneCallHistoryEntry(UUID callId, UUID otherPhoneId, String otherName, int number, String direction,
                                    String outcome, long startedAt, long connectedAt, long endedAt,
                                    int durationSeconds) {
    private static final String INCOMING = "incoming";
    private static final String OUTGOING = "outgoing";
    /**
     * Used only by load. Nothing stops a record with another direction from being built and saved,
     * but it will not load back.
     */
    private static final Set<String> DIRECTIONS = Set.of(INCOMING, OUTGOING);
    /**
     * The five outcomes load accepts; any other outcome string makes load return null.
     */
    private static final Set<String> OUTCOMES = Set.of("answered", "missed", "rejected", "busy", "unavailable");

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("callId", callId);
        tag.m_128362_("otherPhoneId", otherPhoneId);
        tag.m_128359_("otherName", otherName);
        tag.m_128405_("number", number);
        tag.m_128359_("direction", direction);
        tag.m_128359_("outcome", outcome);
        tag.m_128356_("startedAt", startedAt);
        tag.m_128356_("connectedAt", connectedAt);
        tag.m_128356_("endedAt", endedAt);
        tag.m_128405_("durationSeconds", durationSeconds);
        return tag;
    }

    /**
     * Returns null, and the entry is dropped, when either id is missing or the direction or
     * outcome is not one the call manager writes.
     */
    public static PhoneCallHistoryEntry load(CompoundTag tag) {
        // Both ids are checked before any field is read, so an id-less tag never reaches the UUID
        // reads below.
        if (!tag.m_128403_("callId") || !tag.m_128403_("otherPhoneId")) return null;
        String direction = tag.m_128461_("direction");
        String outcome = tag.m_128461_("outcome");
        // Set.contains is an exact match, so "Incoming" or "MISSED" with different case is
        // rejected too.
        if (!DIRECTIONS.contains(direction) || !OUTCOMES.contains(outcome)) return null;
        return new PhoneCallHistoryEntry(tag.m_128342_("callId"), tag.m_128342_("otherPhoneId"),
                tag.m_128461_("otherName"), tag.m_128451_("number"), direction, outcome,
                tag.m_128454_("startedAt"), tag.m_128454_("connectedAt"), tag.m_128454_("endedAt"),
                tag.m_128451_("durationSeconds"));
    }
}
