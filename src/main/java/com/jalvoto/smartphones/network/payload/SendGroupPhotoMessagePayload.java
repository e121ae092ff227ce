/*
 * Carries one chunk of a photo being uploaded to a group, tagged with the attachment UUID, the
 * group UUID, the chunk index and the total chunk count. The codec is a full anonymous class so
 * that encode can check the chunk with PhotoTransferProtocol.validChunk before writing. Decode
 * caps the incoming byte array at PhotoTransferProtocol.CHUNK_BYTES.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SendGroupPhotoMessagePayload(UUID attachmentId, UUID groupId, int chunkIndex, int totalChunks, byte[] chunkData)
        implements PhonePayload {
    public static final Type<SendGroupPhotoMessagePayload> TYPE = new Type<>(new ResourceLocation("jalvoto_smartphones", "send_group_photo_message"));
    public static final PhoneStreamCodec<FriendlyByteBuf, SendGroupPhotoMessagePayload> STREAM_CODEC = new PhoneStreamCodec<>() {
        @Override
        public SendGroupPhotoMessagePayload decode(FriendlyByteBuf buf) {
            return new SendGroupPhotoMessagePayload(buf.m_130259_(), buf.m_130259_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130101_(PhotoTransferProtocol.CHUNK_BYTES));
        }

        @Override
        public void encode(FriendlyByteBuf buf, SendGroupPhotoMessagePayload payload) {
            // The check runs before the first write. A rejected chunk therefore throws
            // IllegalArgumentException and leaves the buffer untouched.
            if (!PhotoTransferProtocol.validChunk(payload.chunkIndex(), payload.totalChunks(), payload.chunkData())) {
                throw new IllegalArgumentException("Invalid group photo upload chunk");
            }
            buf.m_130077_(payload.attachmentId());
            buf.m_130077_(payload.groupId());
            buf.m_130130_(payload.chunkIndex());
            buf.m_130130_(payload.totalChunks());
            buf.m_130087_(payload.chunkData());
        }
    };

    /**
     * Cloning here means later changes to the caller's array do not alter the payload. A null
     * array fails at this point with NullPointerException. Decoded payloads pass through this
     * constructor as well.
     */
    public SendGroupPhotoMessagePayload {
        chunkData = chunkData.clone();
    }

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
