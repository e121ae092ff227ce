/*
 * Returns the outcome of adding a contact as one result string under the contact_add_result id.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ContactAddResultPayload(String result) implements PhonePayload {
    public static final PhonePayload.Type<ContactAddResultPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "contact_add_result"));
    /**
     * The codec is built by composite from a string codec with a bound of 32, the result accessor
     * and the constructor. Most payloads here use hand-written codecs instead, and this bound is
     * larger than the 17 used for usernames.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, ContactAddResultPayload> STREAM_CODEC = PhoneStreamCodec.composite(PhoneByteBufCodecs.stringUtf8(32), ContactAddResultPayload::result, ContactAddResultPayload::new);

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
