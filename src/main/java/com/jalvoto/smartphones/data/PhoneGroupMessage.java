/*
 * Immutable group chat message with per-player reactions, an optional reply link to another
 * message's sentAt and an optional attachment id, plus NBT save and load. Reactions hold one
 * normalized value per player, and changing them produces a new record through withReaction.
 */
package com.jalvoto.smartphones.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public record PhoneGroupMessage(UUID sender, String senderName, String body, long sentAt, long replyToSentAt,
                                Map<UUID, String> reactions, UUID attachmentId) {
    public PhoneGroupMessage {
        // A null map becomes empty, and Map.copyOf makes the stored map unmodifiable, so the
        // record never shares the caller's map.
        reactions = Map.copyOf(reactions == null ? Map.of() : reactions);
    }

    public PhoneGroupMessage(UUID sender, String senderName, String body, long sentAt) {
        // A replyToSentAt of 0 means the message is not a reply; save omits the field in that
        // case.
        this(sender, senderName, body, sentAt, 0L, Map.of(), null);
    }

    public PhoneGroupMessage(UUID sender, String senderName, String body, long sentAt,
                             long replyToSentAt, Map<UUID, String> reactions) {
        this(sender, senderName, body, sentAt, replyToSentAt, reactions, null);
    }

    public boolean hasAttachment() {
        return attachmentId != null;
    }

    public PhoneGroupMessage withReaction(UUID playerId, String reaction) {
        Map<UUID, String> next = new LinkedHashMap<>(reactions);
        String normalized = PhoneMessage.normalizeReaction(reaction);
        // Unknown or empty reactions normalize to blank and clear this player's reaction; for
        // example, "heart" sets it and "wave" removes it.
        if (normalized.isBlank()) next.remove(playerId);
        else next.put(playerId, normalized);
        return new PhoneGroupMessage(sender, senderName, body, sentAt, replyToSentAt, next, attachmentId);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("sender", sender);
        tag.m_128359_("senderName", senderName);
        tag.m_128359_("body", body);
        tag.m_128356_("sentAt", sentAt);
        // Only positive reply timestamps and present attachments are written; load restores 0 and
        // null when they are absent.
        if (replyToSentAt > 0) tag.m_128356_("replyToSentAt", replyToSentAt);
        if (attachmentId != null) tag.m_128362_("attachmentId", attachmentId);
        ListTag list = new ListTag();
        reactions.forEach((playerId, reaction) -> {
            CompoundTag item = new CompoundTag();
            item.m_128362_("playerId", playerId);
            // Reactions are normalized again on save and on load, so only the allowed values reach
            // storage.
            item.m_128359_("reaction", PhoneMessage.normalizeReaction(reaction));
            list.add(item);
        });
        tag.m_128365_("reactions", list);
        return tag;
    }

    public static PhoneGroupMessage load(CompoundTag tag) {
        Map<UUID, String> reactions = new LinkedHashMap<>();
        tag.m_128437_("reactions", 10).forEach(raw -> {
            CompoundTag item = (CompoundTag) raw;
            // Reaction items are read only when this playerId check passes, and blank reactions
            // are dropped, so a stored empty reaction does not come back as a map entry.
            if (!item.m_128403_("playerId")) return;
            String reaction = PhoneMessage.normalizeReaction(item.m_128461_("reaction"));
            if (!reaction.isBlank()) reactions.put(item.m_128342_("playerId"), reaction);
        });
        return new PhoneGroupMessage(tag.m_128342_("sender"), tag.m_128461_("senderName"),
                tag.m_128461_("body"), tag.m_128454_("sentAt"),
                tag.m_128441_("replyToSentAt") ? tag.m_128454_("replyToSentAt") : 0L, reactions,
                tag.m_128403_("attachmentId") ? tag.m_128342_("attachmentId") : null);
    }
}
