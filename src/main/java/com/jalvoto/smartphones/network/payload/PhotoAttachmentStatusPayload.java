/*
 * Reports a status string for one photo attachment id. The compact constructor replaces a null
 * status, or one longer than 32 characters, with "unknown", which matches the bound of 32 the
 * codec uses when writing and reading.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record PhotoAttachmentStatusPayload(
        UUID attachmentId,
        String status) implements PhonePayload {

    public static final Type<PhotoAttachmentStatusPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "photo_attachment_status"));

    public static final PhoneStreamCodec<FriendlyByteBuf, PhotoAttachmentStatusPayload> STREAM_CODEC =
            new PhoneStreamCodec<>() {
                @Override
                public PhotoAttachmentStatusPayload decode(FriendlyByteBuf buffer) {
                    // Decoding also goes through the compact constructor, so a decoded status is
                    // normalized the same way.
                    return new PhotoAttachmentStatusPayload(buffer.m_130259_(), buffer.m_130136_(32));
                }

                @Override
                public void encode(FriendlyByteBuf buffer, PhotoAttachmentStatusPayload value) {
                    buffer.m_130077_(value.attachmentId());
                    buffer.m_130072_(value.status(), 32);
                }
            };

    public PhotoAttachmentStatusPayload {
        // For example, a 40-character status is stored as "unknown", while an empty string is kept
        // unchanged.
        status = status == null || status.length() > 32 ? "unknown" : status;
    }

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
