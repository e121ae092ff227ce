/*
 * Fetches photo attachments from the server on demand, rebuilds them from chunks, decodes them
 * into textures and keeps only the most recently used few. Four static maps track each attachment
 * id: pending requests, partial assemblies, loaded textures and failure codes. request starts a
 * fetch, and receiveChunk gathers pieces until the set is complete, then hands the joined bytes to
 * receive. fail and receiveStatus record errors, and a recorded error blocks further requests
 * until retry, release or clear removes it. Whenever an entry leaves the cache, its texture
 * location is passed back to the client.
 */
package com.jalvoto.smartphones.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.jalvoto.smartphones.data.PhotoAttachment;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.PhotoTransferProtocol;
import com.jalvoto.smartphones.network.payload.RequestPhotoAttachmentPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public final class ClientMessageAttachmentStore {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * At most two decoded textures stay cached; loading a third evicts whichever of the others was
     * used least recently.
     */
    private static final int MAX_CACHED_TEXTURES = 2;
    private static final long REQUEST_TIMEOUT_MS = 10_000L;
    /**
     * Access order means get and put move an entry to the end, so iteration starts at the least
     * recently used attachment, which trim evicts first. containsKey does not change the order.
     */
    private static final Map<UUID, LoadedAttachment> CACHE =
            new LinkedHashMap<>(16, 0.75F, true);
    private static final Map<UUID, PendingRequest> PENDING = new HashMap<>();
    private static final Map<UUID, AttachmentAssembly> ASSEMBLIES = new HashMap<>();
    /**
     * A failure entry makes request ignore that id until retry, release or clear removes it.
     */
    private static final Map<UUID, String> FAILURES = new HashMap<>();

    private ClientMessageAttachmentStore() {}

    public static LoadedAttachment get(UUID attachmentId) {
        return CACHE.get(attachmentId);
    }

    public static boolean unavailable(UUID attachmentId) {
        return FAILURES.containsKey(attachmentId);
    }

    public static String failureReason(UUID attachmentId) {
        return FAILURES.getOrDefault(attachmentId, "");
    }

    public static void expireIfTimedOut(UUID attachmentId) {
        PendingRequest pending = PENDING.get(attachmentId);
        // Measures time since the last activity, which each chunk refreshes, so only a transfer
        // stalled for 10 seconds or more fails.
        if (pending != null && System.currentTimeMillis() - pending.lastActivityAt() >= REQUEST_TIMEOUT_MS) {
            fail(attachmentId, "timeout", "no response while loading the attachment", null);
        }
    }

    public static void request(UUID attachmentId) {
        // Ids that are cached, failed, pending or assembling are ignored, so repeated calls send
        // at most one request per id.
        if (attachmentId == null || CACHE.containsKey(attachmentId) || FAILURES.containsKey(attachmentId)) {
            return;
        }
        if (PENDING.containsKey(attachmentId) || ASSEMBLIES.containsKey(attachmentId)) {
            return;
        }
        // Marked pending before sending, so a send exception can be recorded as a failure and
        // later chunks are recognized as answers.
        PENDING.put(attachmentId, new PendingRequest(System.currentTimeMillis()));
        try {
            PacketDistributor.sendToServer(new RequestPhotoAttachmentPayload(
                    ClientPhoneState.ownerId(), attachmentId));
        } catch (RuntimeException exception) {
            fail(attachmentId, "transfer", "could not request the attachment", exception);
        }
    }

    public static void receiveChunk(
            UUID attachmentId,
            int chunkIndex,
            int totalChunks,
            byte[] chunkData) {
        // Chunks for ids that were never requested, or have already finished or failed, are
        // dropped.
        if (!PENDING.containsKey(attachmentId) && !ASSEMBLIES.containsKey(attachmentId)) {
            return;
        }
        if (!PhotoTransferProtocol.validChunk(chunkIndex, totalChunks, chunkData)) {
            fail(attachmentId, "transfer", "invalid transfer chunk", null);
            return;
        }
        // A single empty chunk is treated as the server saying the file is missing.
        if (totalChunks == 1 && chunkData.length == 0) {
            fail(attachmentId, "missing_file", "attachment was not available on the server", null);
            return;
        }
        PendingRequest pending = PENDING.get(attachmentId);
        // Replaces the timestamp to restart the timeout; PENDING keeps the id until receive or
        // fail removes it.
        if (pending != null) {
            PENDING.put(attachmentId, new PendingRequest(System.currentTimeMillis()));
        }
        AttachmentAssembly assembly = ASSEMBLIES.get(attachmentId);
        // A chunk count different from the current assembly's restarts it and discards the chunks
        // already collected.
        if (assembly == null || assembly.totalChunks() != totalChunks) {
            assembly = new AttachmentAssembly(totalChunks);
            ASSEMBLIES.put(attachmentId, assembly);
        }
        // add fails only when the running byte total would exceed PhotoAttachment.MAX_BYTES.
        if (!assembly.add(chunkIndex, chunkData)) {
            fail(attachmentId, "transfer", "attachment exceeded its transfer limit", null);
            return;
        }
        if (!assembly.complete()) {
            return;
        }
        // receive also clears the pending entry, so after this the id is no longer in flight
        // either way.
        ASSEMBLIES.remove(attachmentId);
        receive(attachmentId, assembly.join());
    }

    public static void receive(UUID attachmentId, byte[] pngData) {
        PENDING.remove(attachmentId);
        ASSEMBLIES.remove(attachmentId);
        // Empty data, or data for which pngDimensions returns null, is recorded as invalid_data
        // without logging, unlike fail.
        if (pngData.length == 0 || PhotoAttachment.pngDimensions(pngData) == null) {
            FAILURES.put(attachmentId, "invalid_data");
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        try {
            NativeImage image = ClientNativeImageDecoder.decode(pngData);
            int width = image.m_84982_();
            int height = image.m_85084_();
            DynamicTexture texture = new DynamicTexture(image);
            ResourceLocation location = minecraft.m_91097_()
                    .m_118490_("jalvoto_message_photo", texture);
            // An existing entry for the same id is replaced, and its old texture location is
            // passed back so only one texture per id stays registered.
            LoadedAttachment previous = CACHE.put(
                    attachmentId, new LoadedAttachment(location, width, height, pngData));
            FAILURES.remove(attachmentId);
            if (previous != null) {
                minecraft.m_91097_().m_118513_(previous.texture());
            }
            // Trimming runs after insertion, and the new entry is the most recent, so with a limit
            // of two it is never the one evicted.
            trim(minecraft);
        } catch (Exception exception) {
            fail(attachmentId, "decode", "could not decode the received PNG", exception);
        }
    }

    public static void receiveStatus(UUID attachmentId, String status) {
        // "ready" is not an error. Any other status becomes the failure code as given, but only
        // for ids still in flight.
        if (attachmentId == null || status == null || status.equals("ready")) {
            return;
        }
        if (!PENDING.containsKey(attachmentId) && !ASSEMBLIES.containsKey(attachmentId)) {
            return;
        }
        fail(attachmentId, status, "server rejected the photo request: " + status, null);
    }

    public static void retry(UUID attachmentId) {
        if (attachmentId == null) {
            return;
        }
        // Clears in-flight and failure state because request ignores ids that are pending,
        // assembling or failed. A cached texture is kept, so retrying an already loaded id sends
        // nothing.
        PENDING.remove(attachmentId);
        ASSEMBLIES.remove(attachmentId);
        FAILURES.remove(attachmentId);
        request(attachmentId);
    }

    private static void fail(
            UUID attachmentId,
            String code,
            String reason,
            Exception exception) {
        PENDING.remove(attachmentId);
        ASSEMBLIES.remove(attachmentId);
        // The code, not the reason text, is what failureReason later returns.
        FAILURES.put(attachmentId, code);
        if (exception == null) {
            LOGGER.warn("Phone photo attachment {} failed: {}", attachmentId, reason);
        } else {
            LOGGER.warn("Phone photo attachment {} failed: {}", attachmentId, reason, exception);
        }
    }

    public static Path saveToGallery(Minecraft minecraft, UUID attachmentId) throws IOException {
        LoadedAttachment attachment = CACHE.get(attachmentId);
        if (attachment == null) {
            throw new IOException("Attachment is not loaded");
        }
        // CREATE_NEW makes the write throw instead of overwriting if the chosen path already
        // exists.
        Path destination = ClientPhotoStore.createPhotoPath(minecraft);
        Files.write(destination, attachment.pngData(), StandardOpenOption.CREATE_NEW);
        return destination;
    }

    public static void release(Minecraft minecraft, UUID attachmentId) {
        LoadedAttachment attachment = CACHE.remove(attachmentId);
        if (attachment != null) {
            minecraft.m_91097_().m_118513_(attachment.texture());
        }
        PENDING.remove(attachmentId);
        ASSEMBLIES.remove(attachmentId);
        FAILURES.remove(attachmentId);
    }

    public static void clear() {
        Minecraft minecraft = Minecraft.m_91087_();
        for (LoadedAttachment attachment : CACHE.values()) {
            minecraft.m_91097_().m_118513_(attachment.texture());
        }
        CACHE.clear();
        PENDING.clear();
        ASSEMBLIES.clear();
        FAILURES.clear();
    }

    private static void trim(Minecraft minecraft) {
        // Removes entries from the iterator's head, the least recently accessed, until at most
        // MAX_CACHED_TEXTURES remain.
        while (CACHE.size() > MAX_CACHED_TEXTURES) {
            Iterator<Map.Entry<UUID, LoadedAttachment>> iterator = CACHE.entrySet().iterator();
            if (!iterator.hasNext()) {
                return;
            }
            LoadedAttachment oldest = iterator.next().getValue();
            iterator.remove();
            minecraft.m_91097_().m_118513_(oldest.texture());
        }
    }

    private record PendingRequest(long lastActivityAt) {}

    private static final class AttachmentAssembly {

        /**
         * One slot per chunk index; receivedChunks counts filled slots and receivedBytes their
         * total size.
         */
        private final byte[][] chunks;
        private int receivedChunks;
        private int receivedBytes;

        private AttachmentAssembly(int totalChunks) {
            this.chunks = new byte[totalChunks][];
        }

        private int totalChunks() {
            return chunks.length;
        }

        private boolean add(int index, byte[] data) {
            // A repeated index is accepted but ignored, so resent chunks neither count twice nor
            // grow the byte total.
            if (chunks[index] != null) {
                return true;
            }
            // Upper bound on the total bytes accepted for one attachment.
            if (receivedBytes + data.length > PhotoAttachment.MAX_BYTES) {
                return false;
            }
            // Stores a copy, so the caller may reuse its buffer.
            chunks[index] = data.clone();
            receivedChunks++;
            receivedBytes += data.length;
            return true;
        }

        private boolean complete() {
            return receivedChunks == chunks.length;
        }

        private byte[] join() {
            // Called only after complete() is true, so every slot is filled and the lengths add up
            // to receivedBytes.
            byte[] joined = new byte[receivedBytes];
            int offset = 0;
            for (byte[] chunk : chunks) {
                System.arraycopy(chunk, 0, joined, offset, chunk.length);
                offset += chunk.length;
            }
            return joined;
        }
    }

    public record LoadedAttachment(
            ResourceLocation texture,
            int width,
            int height,
            byte[] pngData) {

        /**
         * The bytes are copied here and again on every read, so neither the caller's array nor a
         * reader can change what saveToGallery writes.
         */
        public LoadedAttachment {
            pngData = pngData.clone();
        }

        @Override
        public byte[] pngData() {
            return pngData.clone();
        }
    }
}
