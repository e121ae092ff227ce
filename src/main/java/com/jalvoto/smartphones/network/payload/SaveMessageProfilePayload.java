/*
 * Built from PhoneStreamCodec.composite rather than hand-written lambdas: each codec is paired
 * with the accessor that supplies its value, and the record constructor receives the decoded
 * values in the listed order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Updates the player-editable name and @handle shown in Messages. */
public record SaveMessageProfilePayload(String displayName, String username) implements PhonePayload {
    public static final Type<SaveMessageProfilePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_message_profile"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveMessageProfilePayload> STREAM_CODEC = PhoneStreamCodec.composite(
            PhoneByteBufCodecs.stringUtf8(24), SaveMessageProfilePayload::displayName,
            PhoneByteBufCodecs.stringUtf8(17), SaveMessageProfilePayload::username,
            SaveMessageProfilePayload::new);

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
