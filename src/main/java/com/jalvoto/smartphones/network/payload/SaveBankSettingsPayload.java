/*
 * Pairs a boolean flag with a short string, written flag first with the string under the value 8,
 * and read back in the same order by the lambda that builds the record.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Saves Bank lock behavior and security code. */
public record SaveBankSettingsPayload(boolean requireUnlockOnOpen, String securityCode) implements PhonePayload {
    public static final Type<SaveBankSettingsPayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "save_bank_settings"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveBankSettingsPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.writeBoolean(value.requireUnlockOnOpen());
                // The 8 here matches m_130136_(8) in the reader, so a change to one must be made
                // to the other.
                buffer.m_130072_(value.securityCode(), 8);
            },
            buffer -> new SaveBankSettingsPayload(buffer.readBoolean(), buffer.m_130136_(8)));

    @Override
    public Type<? extends PhonePayload> type() { return TYPE; }
}
