/*
 * Immutable record of one bank transfer that normalizes its fields on construction and round-trips
 * through a CompoundTag. save writes each component under its own name, and load reads the same
 * keys back. load returns null for a record that fails its checks instead of throwing.
 */
package com.jalvoto.smartphones.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record BankTransaction(
    UUID id, String senderAccountId, String senderName, String recipientAccountId, String recipientName,
    long amountCents, long createdAt, boolean recipientAnonymous) {
    /**
     * The seven-argument form sets recipientAnonymous to false.
     */
    public BankTransaction(UUID id, String senderAccountId, String senderName, String recipientAccountId, String recipientName,
        long amountCents, long createdAt) {
        this(id, senderAccountId, senderName, recipientAccountId, recipientName, amountCents, createdAt, false);
    }

    /**
     * Account ids that are not PRIVATE, six digits or CR-dddd-dddd become empty. Names are
     * stripped and cut to 48 characters, the amount is clamped to 0 through MAX_TRANSFER_CENTS,
     * and createdAt is clamped to at least 0.
     */
    public BankTransaction {
        senderAccountId = BankCurrency.normalizeStoredAccountId(senderAccountId);
        recipientAccountId = BankCurrency.normalizeStoredAccountId(recipientAccountId);
        senderName = limit(senderName, 48);
        recipientName = limit(recipientName, 48);
        amountCents = Math.max(0L, Math.min(BankCurrency.MAX_TRANSFER_CENTS, amountCents));
        createdAt = Math.max(0L, createdAt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128359_("senderAccountId", senderAccountId);
        tag.m_128359_("senderName", senderName);
        tag.m_128359_("recipientAccountId", recipientAccountId);
        tag.m_128359_("recipientName", recipientName);
        tag.m_128356_("amountCents", amountCents);
        tag.m_128356_("createdAt", createdAt);
        tag.m_128379_("recipientAnonymous", recipientAnonymous);
        return tag;
    }

    public static BankTransaction load(CompoundTag tag) {
        if (!tag.m_128403_("id")) return null;
        BankTransaction transaction = new BankTransaction(tag.m_128342_("id"), tag.m_128461_("senderAccountId"),
            tag.m_128461_("senderName"), tag.m_128461_("recipientAccountId"), tag.m_128461_("recipientName"),
            tag.m_128454_("amountCents"), tag.m_128454_("createdAt"), tag.m_128471_("recipientAnonymous"));
        // Because the constructor clamps the amount, <= 0 here only catches zero, which is also
        // what any negative stored amount becomes.
        if (transaction.senderAccountId().isBlank() || transaction.recipientAccountId().isBlank()
            || transaction.amountCents() <= 0L) return null;
        return transaction;
    }

    private static String limit(String value, int maxLength) {
        if (value == null) return "";
        String clean = value.strip();
        return clean.length() <= maxLength ? clean : clean.substring(0, maxLength);
    }
}
