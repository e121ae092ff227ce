/*
 * Asks for notifications to be dismissed, either all at once or only those matching a category and
 * source id. The two static factories build these two shapes, and the codec writes the flag, the
 * category and the id in that order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record DismissNotificationsPayload(boolean clearAll, String category, UUID sourceId) implements PhonePayload {
    /**
     * The fixed id that all() puts in sourceId, so that field is never null when the payload is
     * written.
     */
    private static final UUID EMPTY_ID = new UUID(0L, 0L);
    public static final Type<DismissNotificationsPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "dismiss_notifications"));
    public static final PhoneStreamCodec<FriendlyByteBuf, DismissNotificationsPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> {
                buffer.writeBoolean(value.clearAll());
                // The limit of 12 here must match the 12 passed to m_130136_ in the reader below.
                buffer.m_130072_(value.category(), 12);
                buffer.m_130077_(value.sourceId());
            },
            buffer -> new DismissNotificationsPayload(buffer.readBoolean(), buffer.m_130136_(12), buffer.m_130259_()));

    /**
     * Sets clearAll to true and gives category and sourceId fixed non-null values.
     */
    public static DismissNotificationsPayload all() {
        return new DismissNotificationsPayload(true, "", EMPTY_ID);
    }

    /**
     * Sets clearAll to false and passes category and sourceId through unchanged.
     */
    public static DismissNotificationsPayload conversation(String category, UUID sourceId) {
        return new DismissNotificationsPayload(false, category, sourceId);
    }

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
