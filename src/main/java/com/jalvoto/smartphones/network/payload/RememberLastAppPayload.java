/*
 * Sends one app id string, bounded to 64 by a composite codec that reads and writes it through the
 * appId accessor and the record constructor.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Request to remember the last opened app. */
public record RememberLastAppPayload(String appId) implements PhonePayload {
    public static final Type<RememberLastAppPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "remember_last_app"));

    /**
     * The codec has one field, so the bound passed to stringUtf8 is the only wire constraint on
     * appId; the record itself checks nothing.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, RememberLastAppPayload> STREAM_CODEC = PhoneStreamCodec.composite(
            PhoneByteBufCodecs.stringUtf8(64),
            RememberLastAppPayload::appId,
            RememberLastAppPayload::new);

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
