/*
 * Immutable direct message between one sender and one recipient, carrying a read flag,
 * read-receipt eligibility, an optional attachment and reply link, and one reaction slot for each
 * side. The with methods return updated copies, and normalizeReaction is the shared filter that
 * group messages also use for their reactions.
 */
package com.jalvoto.smartphones.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record PhoneMessage(UUID sender, UUID recipient, String senderName, String body, long sentAt, boolean read,
                           boolean readReceiptEligible, UUID attachmentId, long replyToSentAt,
                           String senderReaction, String recipientReaction) {
    public PhoneMessage(UUID sender, UUID recipient, String senderName, String body, long sentAt, boolean read,
                        boolean readReceiptEligible) {
        // The shorter constructors fill in no attachment, no reply (0) and empty reactions.
        this(sender, recipient, senderName, body, sentAt, read, readReceiptEligible,
                null, 0L, "", "");
    }

    public PhoneMessage(UUID sender, UUID recipient, String senderName, String body, long sentAt, boolean read,
                        boolean readReceiptEligible, UUID attachmentId) {
        this(sender, recipient, senderName, body, sentAt, read, readReceiptEligible,
                attachmentId, 0L, "", "");
    }

    public boolean hasAttachment() {
        return attachmentId != null;
    }

    public PhoneMessage withRead(boolean nextRead) {
        return new PhoneMessage(sender, recipient, senderName, body, sentAt, nextRead, readReceiptEligible,
                attachmentId, replyToSentAt, senderReaction, recipientReaction);
    }

    /**
     * The player's side picks the slot: the sender's reaction goes in senderReaction and the
     * recipient's in recipientReaction. If sender and recipient are the same id, the sender slot
     * is updated. Any other player gets this same instance back unchanged.
     */
    public PhoneMessage withReaction(UUID playerId, String reaction) {
        // A blank result clears the slot, since the empty string is stored as is.
        String normalized = normalizeReaction(reaction);
        if (playerId.equals(sender)) {
            return new PhoneMessage(sender, recipient, senderName, body, sentAt, read, readReceiptEligible,
                    attachmentId, replyToSentAt, normalized, recipientReaction);
        }
        if (playerId.equals(recipient)) {
            return new PhoneMessage(sender, recipient, senderName, body, sentAt, read, readReceiptEligible,
                    attachmentId, replyToSentAt, senderReaction, normalized);
        }
        return this;
    }

    /**
     * Only "heart", "like", "star" and "surprise" pass through; null and every other string become
     * "", which the save methods treat as no reaction.
     */
    public static String normalizeReaction(String reaction) {
        if (reaction == null) return "";
        return switch (reaction) {
            case "heart", "like", "star", "surprise" -> reaction;
            default -> "";
        };
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("sender", sender);
        tag.m_128362_("recipient", recipient);
        tag.m_128359_("senderName", senderName);
        tag.m_128359_("body", body);
        tag.m_128356_("sentAt", sentAt);
        tag.m_128379_("read", read);
        tag.m_128379_("readReceiptEligible", readReceiptEligible);
        if (attachmentId != null) tag.m_128362_("attachmentId", attachmentId);
        if (replyToSentAt > 0) tag.m_128356_("replyToSentAt", replyToSentAt);
        // Attachment, reply and reactions are written only when set, and load fills in defaults
        // for the missing keys.
        if (!senderReaction.isBlank()) tag.m_128359_("senderReaction", normalizeReaction(senderReaction));
        if (!recipientReaction.isBlank()) tag.m_128359_("recipientReaction", normalizeReaction(recipientReaction));
        return tag;
    }

    public static PhoneMessage load(CompoundTag tag) {
        // Entries saved without the readReceiptEligible key load as eligible, while a stored false
        // is kept.
        boolean eligible = !tag.m_128441_("readReceiptEligible") || tag.m_128471_("readReceiptEligible");
        // Stored reaction strings pass through normalizeReaction, so anything outside the allowed
        // set loads as "".
        return new PhoneMessage(tag.m_128342_("sender"), tag.m_128342_("recipient"),
                tag.m_128461_("senderName"), tag.m_128461_("body"), tag.m_128454_("sentAt"),
                tag.m_128471_("read"), eligible,
                tag.m_128403_("attachmentId") ? tag.m_128342_("attachmentId") : null,
                tag.m_128441_("replyToSentAt") ? tag.m_128454_("replyToSentAt") : 0L,
                normalizeReaction(tag.m_128461_("senderReaction")), normalizeReaction(tag.m_128461_("recipientReaction")));
    }
}
