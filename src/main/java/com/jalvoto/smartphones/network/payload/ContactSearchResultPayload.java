/*
 * Returns a contact search outcome: result text, the found player's UUID, name, username, status
 * and a read-receipts flag. Its codec writes the six fields in a fixed order, with a bound for
 * each string, and reads them back in that same order.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ContactSearchResultPayload(
        String result,
        UUID playerId,
        String name,
        String username,
        String status,
        boolean readReceipts
) implements PhonePayload {
    /**
     * Named UUID constant for playerId. Nothing in this record checks for it, so the codec sends
     * it like any other UUID.
     */
    public static final UUID NO_PLAYER = new UUID(0L, 0L);
    public static final PhonePayload.Type<ContactSearchResultPayload> TYPE = new PhonePayload.Type<>(new ResourceLocation("jalvoto_smartphones", "contact_search_result"));
    public static final PhoneStreamCodec<FriendlyByteBuf, ContactSearchResultPayload> STREAM_CODEC = PhoneStreamCodec.of((buffer, payload) -> {
        // Bounds are 32 for result, 64 for name, 32 for username and 16 for status, each repeated
        // on the matching read below.
        buffer.m_130072_(payload.result(), 32);
        buffer.m_130077_(payload.playerId());
        buffer.m_130072_(payload.name(), 64);
        buffer.m_130072_(payload.username(), 32);
        buffer.m_130072_(payload.status(), 16);
        buffer.writeBoolean(payload.readReceipts());
    }, buffer -> new ContactSearchResultPayload(
            buffer.m_130136_(32),
            buffer.m_130259_(),
            buffer.m_130136_(64),
            buffer.m_130136_(32),
            buffer.m_130136_(16),
            buffer.readBoolean()
    ));

    @Override
    public PhonePayload.Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
