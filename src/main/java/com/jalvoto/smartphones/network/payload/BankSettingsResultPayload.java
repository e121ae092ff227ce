/*
 * Returns a single result string for bank settings under the bank_settings_result id, written and
 * read with a bound of 32.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record BankSettingsResultPayload(String result) implements PhonePayload {
    public static final PhonePayload.Type<BankSettingsResultPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "bank_settings_result"));
    /**
     * The bound of 32 appears on both the write and the read, and it matches the limit the other
     * bank result payloads use for their result string.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, BankSettingsResultPayload> STREAM_CODEC = PhoneStreamCodec.of((buffer, value) -> buffer.m_130072_(value.result(), 32), buffer -> new BankSettingsResultPayload(buffer.m_130136_(32)));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
