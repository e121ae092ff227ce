/*
 * Exercises photo messages sent as chunked uploads. The upload helper plays the client: it sends
 * one SendPhotoMessagePayload chunk and returns the server's result only if that chunk produced a
 * new one. Test images come from png, whose seeded noise keeps sizes repeatable and large enough
 * to span chunks, and chunk slices them at 24576 bytes, the size the PhotoTransferProtocol
 * assertions confirm. Tests follow a photo from upload, to storage on both phones, to download in
 * chunks. They then cover refusals: no gallery app, non-contacts, inconsistent or repeated chunks,
 * rate limits, group membership and the config switch.
 */
package com.jalvoto.smartphones.network;

import static com.jalvoto.smartphones.network.DirectMessagesTest.befriend;
import static com.jalvoto.smartphones.network.DirectMessagesTest.openPhone;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import javax.imageio.ImageIO;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.data.PhotoAttachment;
import com.jalvoto.smartphones.data.ServerPhotoAttachmentStore;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.network.payload.*;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhotoMessagesTest {
    @TempDir Path dir;

    /** A noisy PNG, so width x height decides how many 24 KiB chunks it needs. */
    static byte[] png(int width, int height) throws IOException {
        // The seed depends only on width and height, so the same dimensions always produce the
        // same bytes.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(width * 31L + height);
        // Random pixels defeat PNG compression, so the encoded size follows width times height.
        // For example, 100x90 is 27000 RGB pixels' worth of noise and needs the two chunks used
        // below.
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The reply to one chunk, or "" when the server waits for more. */
    private static String upload(ServerWorld world, ServerPlayer from, UUID attachment, UUID to, int index, int total, byte[] data) {
        // Counting replies before and after the send tells a chunk that got no answer apart from
        // earlier answers still in the list, and such a chunk yields "".
        List<MessageSendResultPayload> before = world.received(from, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC);
        world.send(from, new SendPhotoMessagePayload(attachment, to, index, total, data));
        List<MessageSendResultPayload> after = world.received(from, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC);
        return after.size() == before.size() ? "" : after.get(after.size() - 1).result();
    }

    private static byte[] chunk(byte[] data, int index) {
        // Index 0 takes bytes 0 to 24575, and index 1 starts at 24576. Math.min shortens the last
        // chunk to whatever remains.
        return Arrays.copyOfRange(data, index * 24576, Math.min(data.length, (index + 1) * 24576));
    }

    @Test
    void chunkedPhotoIsStoredOnBothPhonesAndServedBackInChunks() throws IOException {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer ana = world.join("PicAna"), bea = world.join("PicBea"), cy = world.join("PicCy");
            openPhone(ana);
            openPhone(bea);
            befriend(world, ana, bea);
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);
            byte[] photo = png(100, 90);
            UUID id = UUID.randomUUID();

            // Without the gallery app, even the first chunk is refused outright.
            assertEquals("gallery_required", upload(world, ana, id, bea.m_20148_(), 0, 2, chunk(photo, 0)));
            world.send(ana, new SetAppInstalledPayload("gallery", true));
            // Chunk 0 of 2 gets no reply while the server waits for the rest. Chunk 1 completes
            // the upload and gets "sent".
            assertEquals("", upload(world, ana, id, bea.m_20148_(), 0, 2, chunk(photo, 0)));
            assertEquals("sent", upload(world, ana, id, bea.m_20148_(), 1, 2, chunk(photo, 1)));
            assertEquals(id, saved.phone(bea.m_20148_()).messages().get(0).attachmentId());
            assertEquals(id, saved.phone(ana.m_20148_()).messages().get(0).attachmentId());
            assertEquals("[Foto]", saved.phone(bea.m_20148_()).notifications().get(0).body());
            // The payload carries no dimensions, so the 100x90 recorded here comes from the
            // uploaded image itself.
            PhotoAttachment stored = saved.photoAttachment(id);
            assertEquals(List.of(100, 90, ana.m_20148_()), List.of(stored.width(), stored.height(), stored.uploader()));

            // The first field names the phone asked for, here bea's own. The two chunks sent back
            // concatenate to exactly the uploaded bytes.
            world.send(bea, new RequestPhotoAttachmentPayload(bea.m_20148_(), id));
            assertEquals("ready", world.last(bea, PhotoAttachmentStatusPayload.TYPE, PhotoAttachmentStatusPayload.STREAM_CODEC).status());
            List<PhotoAttachmentPayload> chunks = world.received(bea, PhotoAttachmentPayload.TYPE, PhotoAttachmentPayload.STREAM_CODEC);
            assertEquals(2, chunks.size());
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            chunks.forEach(part -> joined.writeBytes(part.chunkData()));
            assertArrayEquals(photo, joined.toByteArray());

            // Bea asking as ana's phone, or cy, who holds no such message, both get wrong_phone.
            world.send(bea, new RequestPhotoAttachmentPayload(ana.m_20148_(), id));
            assertEquals("wrong_phone", world.last(bea, PhotoAttachmentStatusPayload.TYPE, PhotoAttachmentStatusPayload.STREAM_CODEC).status());
            world.send(cy, new RequestPhotoAttachmentPayload(cy.m_20148_(), id));
            assertEquals("wrong_phone", world.last(cy, PhotoAttachmentStatusPayload.TYPE, PhotoAttachmentStatusPayload.STREAM_CODEC).status());
            // Deleting the stored file leaves the messages referring to the id, so a valid request
            // then reports missing_file.
            ServerPhotoAttachmentStore.delete(world.server, id);
            world.send(bea, new RequestPhotoAttachmentPayload(bea.m_20148_(), id));
            assertEquals("missing_file", world.last(bea, PhotoAttachmentStatusPayload.TYPE, PhotoAttachmentStatusPayload.STREAM_CODEC).status());
        }
    }

    @Test
    void brokenUploadsAreRefusedAsInvalidPhotos() throws IOException {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer sam = world.join("PicSam"), tom = world.join("PicTom"), stranger = world.join("PicStranger");
            openPhone(sam);
            befriend(world, sam, tom);
            world.send(sam, new SetAppInstalledPayload("gallery", true));
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);
            byte[] photo = png(100, 90);
            UUID to = tom.m_20148_(), first = UUID.randomUUID();

            // The stranger is not a contact, so even a complete one-chunk image is refused.
            assertEquals("not_contact", upload(world, sam, first, stranger.m_20148_(), 0, 1, png(4, 4)));
            // A chunk at index 1 with no upload pending is refused.
            assertEquals("invalid_photo", upload(world, sam, first, to, 1, 2, chunk(photo, 1)));
            // Chunk 0 of 2 opens the pending upload for first.
            assertEquals("", upload(world, sam, first, to, 0, 2, chunk(photo, 0)));
            // One pending upload per phone; a chunk whose total differs ends the upload, so its
            // next chunk belongs to no upload.
            assertEquals("invalid_photo", upload(world, sam, UUID.randomUUID(), to, 0, 1, png(4, 4)));
            assertEquals("invalid_photo", upload(world, sam, first, to, 1, 3, chunk(photo, 1)));
            assertEquals("invalid_photo", upload(world, sam, first, to, 1, 2, chunk(photo, 1)));

            // 64 zero bytes fit in one chunk but do not decode as an image.
            assertEquals("invalid_photo", upload(world, sam, UUID.randomUUID(), to, 0, 1, new byte[64]));
            UUID small = UUID.randomUUID();
            assertEquals("sent", upload(world, sam, small, to, 0, 1, png(8, 8)));
            // A second upload under an id that was already sent is refused.
            assertEquals("invalid_photo", upload(world, sam, small, to, 0, 1, png(8, 8)));
            assertEquals("sent", upload(world, sam, UUID.randomUUID(), to, 0, 1, png(9, 9)));
            // Only the two uploads answered "sent" reach tom's phone.
            assertEquals(2, saved.phone(to).messages().size());
            // Six upload starts a minute, counted once the policy checks pass.
            assertEquals("rate_limited", upload(world, sam, UUID.randomUUID(), to, 0, 1, png(8, 8)));
        }
    }

    @Test
    void groupPhotosNeedMembershipAndReachTheOtherMembers() throws IOException {
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer host = world.join("PicHost"), guest = world.join("PicGuest"), outsider = world.join("PicOutsider");
            // All three install the gallery app, so the outsider's refusal comes from membership
            // and not from the gallery check.
            List.of(host, guest, outsider).forEach(player -> {
                openPhone(player);
                world.send(player, new SetAppInstalledPayload("gallery", true));
            });
            befriend(world, host, guest);
            world.send(host, new CreateGroupPayload("Pics", List.of(guest.m_20148_())));
            UUID groupId = world.last(host, CreateGroupResultPayload.TYPE, CreateGroupResultPayload.STREAM_CODEC).groupId();

            world.send(outsider, new SendGroupPhotoMessagePayload(UUID.randomUUID(), groupId, 0, 1, png(6, 6)));
            // Unlike a non-member's group text, which gets no reply, a non-member's group photo is
            // answered with not_allowed.
            assertEquals("not_allowed", world.last(outsider, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC).result());
            UUID id = UUID.randomUUID();
            world.send(host, new SendGroupPhotoMessagePayload(id, groupId, 0, 1, png(6, 6)));
            assertEquals("sent", world.last(host, MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC).result());
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);
            // The group's message list keeps the attachment id, and the guest is notified with the
            // "[Foto]" placeholder body.
            assertEquals(id, saved.group(groupId).messages().get(0).attachmentId());
            assertEquals("[Foto]", world.last(guest, GroupMessageNotificationPayload.TYPE, GroupMessageNotificationPayload.STREAM_CODEC).body());
        }
    }

    @Test
    void photoSwitchAndChunkShapeLimits() throws IOException {
        // The security config is written under dir before the world starts, and the photo_disabled
        // reply below shows ServerWorld reads it from there.
        Files.createDirectories(dir.resolve("serverconfig"));
        Files.writeString(dir.resolve("serverconfig/jalvoto-smartphones-security.toml"),
                "[communication]\nsafePhotoMessagesEnabled = false\n");
        try (ServerWorld world = new ServerWorld(dir)) {
            ServerPlayer una = world.join("PicUna"), vic = world.join("PicVic");
            befriend(world, una, vic);
            world.send(una, new SetAppInstalledPayload("gallery", true));
            assertEquals("photo_disabled", upload(world, una, UUID.randomUUID(), vic.m_20148_(), 0, 1, png(4, 4)));
        }
        // 16 chunks of 24 KiB carry exactly PhotoAttachment.MAX_BYTES.
        assertEquals(List.of(1, 1, 2, 16), List.of(0, 24576, 24577, PhotoAttachment.MAX_BYTES).stream()
                .map(PhotoTransferProtocol::chunkCount).toList());
        // Index 15 of 16 with a full 24576 bytes is valid. A total of 17, 24577 bytes, or null
        // data is not.
        assertTrue(PhotoTransferProtocol.validChunk(15, 16, new byte[24576]));
        assertFalse(PhotoTransferProtocol.validChunk(0, 17, new byte[1]));
        assertFalse(PhotoTransferProtocol.validChunk(0, 1, new byte[24577]));
        assertFalse(PhotoTransferProtocol.validChunk(0, 1, null));
    }
}
