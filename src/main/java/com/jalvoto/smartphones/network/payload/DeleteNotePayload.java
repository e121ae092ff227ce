/*
 * Represents a request to delete one note, identified by its UUID, as a network payload whose
 * codec sends that UUID as text.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhoneByteBufCodecs;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record DeleteNotePayload(UUID id) implements PhonePayload {
    public static final Type<DeleteNotePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "delete_note"));
    /**
     * The id is written as its string form, capped at 36 characters, which is exactly the length
     * of UUID.toString output. On decode, UUID.fromString rebuilds the id, so text that is not a
     * valid UUID throws IllegalArgumentException instead of producing a payload.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, DeleteNotePayload> STREAM_CODEC = PhoneStreamCodec.composite(
        PhoneByteBufCodecs.stringUtf8(36).map(UUID::fromString, UUID::toString),
        DeleteNotePayload::id,
        DeleteNotePayload::new
    );
    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
