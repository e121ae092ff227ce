/*
 * Asks for one photo attachment, identified by the owner's id and the attachment id. The codec is
 * written as an explicit anonymous class and sends the owner id first, then the attachment id.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record RequestPhotoAttachmentPayload(UUID phoneOwnerId, UUID attachmentId) implements PhonePayload {

    public static final Type<RequestPhotoAttachmentPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "request_photo_attachment"));

    /**
     * Because both fields are UUIDs, decode must read them in the same order encode writes them; a
     * swap on one side would still decode without error but exchange owner and attachment.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, RequestPhotoAttachmentPayload> STREAM_CODEC =
            new PhoneStreamCodec<>() {
                @Override
                public RequestPhotoAttachmentPayload decode(FriendlyByteBuf buffer) {
                    return new RequestPhotoAttachmentPayload(buffer.m_130259_(), buffer.m_130259_());
                }

                @Override
                public void encode(FriendlyByteBuf buffer, RequestPhotoAttachmentPayload value) {
                    buffer.m_130077_(value.phoneOwnerId());
                    buffer.m_130077_(value.attachmentId());
                }
            };

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
