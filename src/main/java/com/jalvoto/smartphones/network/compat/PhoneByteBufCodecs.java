/*
 * Supplies shared FriendlyByteBuf codecs, each pairing one buffer write method with a read method
 * through PhoneStreamCodec.of.
 */
package com.jalvoto.smartphones.network.compat;

import net.minecraft.network.FriendlyByteBuf;

public final class PhoneByteBufCodecs {
    public static final PhoneStreamCodec<FriendlyByteBuf, Integer> VAR_INT = PhoneStreamCodec.of(
            FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_);
    public static final PhoneStreamCodec<FriendlyByteBuf, Boolean> BOOL = PhoneStreamCodec.of(
            FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);

    private PhoneByteBufCodecs() {
    }

    /**
     * The same maxLength goes to both the write call and the read call, so one codec instance uses
     * a single limit on each side.
     */
    public static PhoneStreamCodec<FriendlyByteBuf, String> stringUtf8(int maxLength) {
        return PhoneStreamCodec.of((buffer, value) -> buffer.m_130072_(value, maxLength),
                buffer -> buffer.m_130136_(maxLength));
    }
}
