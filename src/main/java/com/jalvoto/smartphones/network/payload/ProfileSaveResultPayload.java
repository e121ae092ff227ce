/*
 * Wraps one result string as a payload. The codec is built with PhoneStreamCodec.composite:
 * stringUtf8(32) handles the string, the result accessor supplies the value on encode, and the
 * record constructor rebuilds the payload on decode.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Delivers profile-save results.
 */
public record ProfileSaveResultPayload(String result) implements PhonePayload {
    public static final Type<ProfileSaveResultPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "profile_save_result"));

    /**
     * With composite, the single field codec sets both the wire format and the bound, so there are
     * no separate write and read calls that must be kept in step.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, ProfileSaveResultPayload> STREAM_CODEC = PhoneStreamCodec.composite(
            PhoneByteBufCodecs.stringUtf8(32),
            ProfileSaveResultPayload::result,
            ProfileSaveResultPayload::new);

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
