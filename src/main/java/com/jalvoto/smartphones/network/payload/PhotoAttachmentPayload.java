/*
 * Carries one chunk of a photo attachment, identified by the attachment id, the chunk index and
 * the total chunk count. The encoder checks the chunk with PhotoTransferProtocol.validChunk before
 * writing anything, and the decoder bounds the byte array to CHUNK_BYTES, so both directions share
 * one chunk size.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record PhotoAttachmentPayload(
        UUID attachmentId,
        int chunkIndex,
        int totalChunks,
        byte[] chunkData) implements PhonePayload {

    public static final Type<PhotoAttachmentPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "photo_attachment"));

    public static final PhoneStreamCodec<FriendlyByteBuf, PhotoAttachmentPayload> STREAM_CODEC =
            new PhoneStreamCodec<>() {
                @Override
                public PhotoAttachmentPayload decode(FriendlyByteBuf buffer) {
                    return new PhotoAttachmentPayload(
                            buffer.m_130259_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130101_(PhotoTransferProtocol.CHUNK_BYTES));
                }

                @Override
                public void encode(FriendlyByteBuf buffer, PhotoAttachmentPayload value) {
                    // Validation comes before the first write, so an invalid chunk, such as index
                    // 16 of 16, throws and leaves nothing partly written to the buffer.
                    if (!PhotoTransferProtocol.validChunk(value.chunkIndex(), value.totalChunks(), value.chunkData())) {
                        throw new IllegalArgumentException("Invalid phone photo download chunk");
                    }
                    buffer.m_130077_(value.attachmentId());
                    buffer.m_130130_(value.chunkIndex());
                    buffer.m_130130_(value.totalChunks());
                    buffer.m_130087_(value.chunkData());
                }
            };

    /**
     * Clones the array so later edits to the caller's array do not change the payload. A null
     * chunkData throws NullPointerException at this line.
     */
    public PhotoAttachmentPayload {
        chunkData = chunkData.clone();
    }

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
