/*
 * Carries a single username string as a payload under the add_contact_by_username id, encoded
 * through one bounded string codec.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record AddContactByUsernamePayload(String username) implements PhonePayload {
    public static final PhonePayload.Type<AddContactByUsernamePayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "add_contact_by_username"));
    /**
     * The username is bounded to 17 by one string codec that serves both writing and reading, so
     * both sides apply the same limit.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, AddContactByUsernamePayload> STREAM_CODEC = PhoneStreamCodec.composite(
            PhoneByteBufCodecs.stringUtf8(17),
            AddContactByUsernamePayload::username,
            AddContactByUsernamePayload::new);

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
