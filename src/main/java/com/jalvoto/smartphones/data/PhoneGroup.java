/*
 * Holds a group chat's roster, ownership and message history, and converts it to and from NBT.
 * Members are capped and deduplicated by id as they are added, and moderators must be current
 * members who are not the owner. The message list keeps only the newest entries. When the owner
 * leaves, ownership passes to a remaining moderator or else to the first member. save writes
 * members before moderators, and load re-adds them in that same order, because setModerator
 * ignores anyone who is not yet a member.
 */
package com.jalvoto.smartphones.data;

import com.jalvoto.smartphones.app.GroupIcons;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class PhoneGroup {
    private final UUID id;
    private UUID owner;
    private final String name;
    /**
     * Insertion order matters here: when no moderator remains, leave picks the first entry of this
     * list as the new owner.
     */
    private final List<PhoneContact> members = new ArrayList<>();
    /**
     * LinkedHashSet keeps the order in which moderators were added, so in leave the
     * earliest-promoted moderator still present is preferred as successor.
     */
    private final Set<UUID> moderators = new LinkedHashSet<>();
    private final List<PhoneGroupMessage> messages = new ArrayList<>();
    private String icon = "people";

    public PhoneGroup(UUID id, UUID owner, String name, List<PhoneContact> members) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        // Routing through addMember makes the constructor apply the 16-member cap and drop
        // duplicate ids too; the owner is not added unless present in the given list.
        members.forEach(this::addMember);
    }

    public UUID id() { return id; }
    public UUID owner() { return owner; }
    public String name() { return name; }
    /**
     * These accessors return copies, so callers can change the group only through its methods.
     */
    public List<PhoneContact> members() { return List.copyOf(members); }
    public List<UUID> moderators() { return List.copyOf(moderators); }

    public List<PhoneGroupMessage> messages() { return List.copyOf(messages); }

    public String icon() { return icon; }

    public boolean hasMember(UUID playerId) { return members.stream().anyMatch(member -> member.id().equals(playerId)); }
    public boolean isOwner(UUID playerId) { return owner.equals(playerId); }
    public boolean isModerator(UUID playerId) { return moderators.contains(playerId); }
    public boolean canManageMembers(UUID playerId) { return isOwner(playerId) || isModerator(playerId); }

    public void setIcon(String icon) { this.icon = GroupIcons.normalize(icon); }

    public void addMember(PhoneContact member) {
        // Full groups and repeated ids are ignored without error; for example, a 17th contact, or
        // a second contact with an existing id, is not added.
        if (members.size() >= 16 || hasMember(member.id())) return;
        members.add(member);
    }

    public void setModerator(UUID playerId, boolean enabled) {
        // The owner is never kept as a moderator, and only current members can be promoted, so
        // every moderator entry refers to a member.
        if (isOwner(playerId) || !hasMember(playerId)) return;
        if (enabled) moderators.add(playerId);
        else moderators.remove(playerId);
    }

    public void removeMember(UUID playerId) {
        // The owner cannot be removed this way; ownership only changes through leave.
        if (isOwner(playerId)) return;
        members.removeIf(member -> member.id().equals(playerId));
        // Dropping the moderator entry as well keeps the rule that moderators are members.
        moderators.remove(playerId);
    }

    public void leave(UUID playerId) {
        if (!hasMember(playerId)) return;
        boolean ownerLeaving = isOwner(playerId);
        members.removeIf(member -> member.id().equals(playerId));
        moderators.remove(playerId);
        // When the last member leaves, the owner field keeps the departed player's id.
        if (!ownerLeaving || members.isEmpty()) return;
        // Example: with members [A (owner), B, C] and moderators {C}, A leaving gives members [B,
        // C] and C becomes owner; with no moderators, B would. Members is non-empty here, so
        // get(0) is valid.
        UUID successor = moderators.stream().filter(this::hasMember).findFirst().orElse(members.get(0).id());
        owner = successor;
        // The new owner leaves the moderator set, keeping the rule that the owner is never a
        // moderator.
        moderators.remove(successor);
    }

    public void addMessage(PhoneGroupMessage message) {
        messages.add(message);
        // Only the newest 2048 messages are kept: adding the 2049th removes the oldest one at
        // index 0.
        if (messages.size() > 2048) messages.remove(0);
    }

    /**
     * Messages are matched by sentAt alone, so every message with that timestamp gets the
     * reaction; non-members change nothing.
     */
    public void setMessageReaction(UUID playerId, long sentAt, String reaction) {
        if (!hasMember(playerId)) return;
        for (int index = 0; index < messages.size(); index++) {
            PhoneGroupMessage message = messages.get(index);
            if (message.sentAt() == sentAt) {
                // The records are immutable, so the list slot is replaced with the updated copy.
                messages.set(index, message.withReaction(playerId, reaction));
            }
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128362_("owner", owner);
        tag.m_128359_("name", name);
        tag.m_128359_("icon", icon);
        ListTag memberTags = new ListTag();
        members.forEach(member -> memberTags.add(member.save()));
        tag.m_128365_("members", memberTags);
        ListTag moderatorTags = new ListTag();
        // Each moderator id is wrapped in its own compound under "id", the form that load reads
        // back.
        moderators.forEach(moderator -> {
            CompoundTag moderatorTag = new CompoundTag();
            moderatorTag.m_128362_("id", moderator);
            moderatorTags.add(moderatorTag);
        });
        tag.m_128365_("moderators", moderatorTags);
        ListTag messageTags = new ListTag();
        messages.forEach(message -> messageTags.add(message.save()));
        tag.m_128365_("messages", messageTags);
        return tag;
    }

    public static PhoneGroup load(CompoundTag tag) {
        List<PhoneContact> members = new ArrayList<>();
        tag.m_128437_("members", 10).forEach(member -> members.add(PhoneContact.load((CompoundTag) member)));
        // Members go through the constructor first, so the moderator entries read below pass
        // setModerator's membership check.
        PhoneGroup group = new PhoneGroup(tag.m_128342_("id"), tag.m_128342_("owner"), tag.m_128461_("name"), members);
        // The stored icon goes through setIcon, so it gets the same GroupIcons.normalize treatment
        // as live updates.
        group.setIcon(tag.m_128461_("icon"));
        tag.m_128437_("moderators", 10)
                .forEach(moderator -> group.setModerator(((CompoundTag) moderator).m_128342_("id"), true));
        // Loading through addMessage applies the 2048 cap to stored history as well.
        tag.m_128437_("messages", 10).forEach(message -> group.addMessage(PhoneGroupMessage.load((CompoundTag) message)));
        return group;
    }
}
