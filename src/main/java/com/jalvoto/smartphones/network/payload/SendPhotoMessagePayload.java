/*
 * Carries one chunk of a photo sent to a single recipient, tagged with the attachment UUID, the
 * recipient UUID, the chunk index and the total chunk count. Encode refuses any chunk that
 * PhotoTransferProtocol.validChunk rejects. Decode limits the byte array to
 * PhotoTransferProtocol.CHUNK_BYTES.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SendPhotoMessagePayload(UUID attachmentId, UUID recipient, int chunkIndex, int totalChunks, byte[] chunkData)
        implements PhonePayload {
    public static final Type<SendPhotoMessagePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "send_photo_message"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SendPhotoMessagePayload> STREAM_CODEC = new PhoneStreamCodec<>() {
        @Override
        public SendPhotoMessagePayload decode(FriendlyByteBuf buf) {
            return new SendPhotoMessagePayload(buf.m_130259_(), buf.m_130259_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130101_(PhotoTransferProtocol.CHUNK_BYTES));
        }

        @Override
        public void encode(FriendlyByteBuf buf, SendPhotoMessagePayload payload) {
            // Validation happens before any write. A bad index, count or data array throws
            // IllegalArgumentException without leaving partial bytes in the buffer.
            if (!PhotoTransferProtocol.validChunk(payload.chunkIndex(), payload.totalChunks(), payload.chunkData())) {
                throw new IllegalArgumentException("Invalid phone photo upload chunk");
            }
            buf.m_130077_(payload.attachmentId());
            buf.m_130077_(payload.recipient());
            buf.m_130130_(payload.chunkIndex());
            buf.m_130130_(payload.totalChunks());
            buf.m_130087_(payload.chunkData());
        }
    };

    /**
     * The clone decouples the payload from the array passed in, including arrays produced by
     * decode. A null chunkData throws NullPointerException here.
     */
    public SendPhotoMessagePayload {
        chunkData = chunkData.clone();
    }

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
