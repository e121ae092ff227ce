/*
 * Tells a client about an incoming bank transfer: sender name, amount in cents, two display flags
 * and a volume. The writer clamps the numeric fields before sending. The reader takes the values
 * back in the exact order written, with no further checks.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record BankTransferNotificationPayload(
        String senderName,
        long amountCents,
        boolean showNotification,
        boolean playSound,
        int volume
) implements PhonePayload {
    public static final PhonePayload.Type<BankTransferNotificationPayload> TYPE = new PhonePayload.Type<>(
            new ResourceLocation("jalvoto_smartphones", "bank_transfer_notification"));

    public static final PhoneStreamCodec<FriendlyByteBuf, BankTransferNotificationPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.m_130072_(value.senderName(), 48);
                // Negative amounts are sent as 0, so -250 arrives as 0 while 1999 arrives
                // unchanged.
                buffer.m_130103_(Math.max(0L, value.amountCents()));
                buffer.writeBoolean(value.showNotification());
                buffer.writeBoolean(value.playSound());
                // Volume is clamped to 0..100 before writing: 150 is sent as 100 and -5 as 0, so a
                // reader only sees values in that range from this writer.
                buffer.m_130130_(Math.max(0, Math.min(100, value.volume())));
            },
            buffer -> new BankTransferNotificationPayload(
                    buffer.m_130136_(48),
                    buffer.m_130258_(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.m_130242_()
            ));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
