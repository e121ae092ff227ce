/*
 * Sends a contact search query as a single string limited by stringUtf8(24), using one composite
 * codec.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SearchContactPayload(String query) implements PhonePayload {
    public static final Type<SearchContactPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "search_contact"));
    /**
     * composite uses the query accessor when writing and the canonical constructor when reading,
     * so the same 24 limit applies in both directions.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SearchContactPayload> STREAM_CODEC = PhoneStreamCodec
            .composite(PhoneByteBufCodecs.stringUtf8(24), SearchContactPayload::query, SearchContactPayload::new);

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
