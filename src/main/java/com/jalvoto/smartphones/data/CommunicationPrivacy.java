/*
 * Holds who may send contact requests, calls and messages, and the compact constructor forces
 * every value into a known string. Contact requests allow only everyone or nobody, while calls and
 * messages allow contacts, favorites or nobody. load takes the default for each key the tag does
 * not provide.
 */
package com.jalvoto.smartphones.data;

import net.minecraft.nbt.CompoundTag;

public record CommunicationPrivacy(String contactRequests, String calls, String messages) {
    public static final String EVERYONE = "everyone";
    public static final String CONTACTS = "contacts";
    public static final String FAVORITES = "favorites";
    public static final String NOBODY = "nobody";

    public CommunicationPrivacy {
        contactRequests = normalizeRequests(contactRequests);
        calls = normalizeIncoming(calls);
        messages = normalizeIncoming(messages);
    }

    public static CommunicationPrivacy defaults() {
        return new CommunicationPrivacy(EVERYONE, CONTACTS, CONTACTS);
    }

    public boolean allowsContactRequest() {
        return contactRequests.equals(EVERYONE);
    }

    /**
     * Contacts allows every call passed in, favorites allows one only when favorite is true, and
     * nobody allows none. Since everyone is normalized to contacts, it behaves the same as
     * contacts.
     */
    public boolean allowsCall(boolean favorite) {
        return calls.equals(CONTACTS) || calls.equals(FAVORITES) && favorite;
    }

    public boolean allowsMessage(boolean favorite) {
        return messages.equals(CONTACTS) || messages.equals(FAVORITES) && favorite;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("contactRequests", contactRequests);
        tag.m_128359_("calls", calls);
        tag.m_128359_("messages", messages);
        return tag;
    }

    public static CommunicationPrivacy load(CompoundTag tag) {
        CommunicationPrivacy defaults = defaults();
        return new CommunicationPrivacy(
            tag.m_128441_("contactRequests") ? tag.m_128461_("contactRequests") : defaults.contactRequests,
            tag.m_128441_("calls") ? tag.m_128461_("calls") : defaults.calls,
            tag.m_128441_("messages") ? tag.m_128461_("messages") : defaults.messages);
    }

    public static String normalizeRequests(String value) {
        return NOBODY.equals(value) ? NOBODY : EVERYONE;
    }

    /**
     * Only favorites and nobody are kept, and every other string, everyone included, becomes
     * contacts.
     */
    public static String normalizeIncoming(String value) {
        return switch (value) {
            case FAVORITES -> FAVORITES;
            case NOBODY -> NOBODY;
            default -> CONTACTS;
        };
    }
}
