/*
 * Sends a JSON snapshot as a gzip-compressed byte array. On encode, compress converts the string
 * to UTF-8, refuses input over 16 MiB, gzips it and refuses output over 1 MiB. On decode, the
 * byte-array read is bounded to 1 MiB, and decompress inflates it but stops if the result would
 * pass 16 MiB. Every failure, I/O errors included, is raised as IllegalArgumentException.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record PhoneSnapshotPayload(String json) implements PhonePayload {

    public static final Type<PhoneSnapshotPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "phone_snapshot"));
    /**
     * The 16 MiB ceiling on UTF-8 JSON is checked before compressing and again while expanding, so
     * a small compressed input cannot inflate without limit.
     */
    private static final int MAX_JSON_BYTES = 16 * 1024 * 1024;
    /**
     * The 1 MiB ceiling on gzip bytes: compress checks it, and the decoder passes it as the read
     * bound.
     */
    private static final int MAX_COMPRESSED_BYTES = 1024 * 1024;

    public static final PhoneStreamCodec<FriendlyByteBuf, PhoneSnapshotPayload> STREAM_CODEC = PhoneStreamCodec.of(
            (buffer, value) -> buffer.m_130087_(compress(value.json())),
            buffer -> new PhoneSnapshotPayload(decompress(buffer.m_130101_(MAX_COMPRESSED_BYTES))));

    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }

    static byte[] compress(String json) {
        byte[] input = json.getBytes(StandardCharsets.UTF_8);
        if (input.length > MAX_JSON_BYTES) {
            throw new IllegalArgumentException("Phone snapshot is too large");
        }
        try {
            // Starting capacity is the input length capped at 64 KiB; the stream grows beyond that
            // when compressed data needs more room.
            ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(input.length, 64 * 1024));
            // The try-with-resources closes the gzip stream before toByteArray is called. Closing
            // writes the last deflate data and the gzip trailer, so reading output inside the
            // block would miss those final bytes.
            try (GZIPOutputStream gzip = new GZIPOutputStream(output)) {
                gzip.write(input);
            }
            byte[] compressed = output.toByteArray();
            if (compressed.length > MAX_COMPRESSED_BYTES) {
                throw new IllegalArgumentException("Compressed phone snapshot is too large");
            }
            return compressed;
        } catch (IOException exception) {
            throw new IllegalArgumentException("Could not compress phone snapshot", exception);
        }
    }

    static String decompress(byte[] compressed) {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
                ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop; a zero-length read is skipped
            // before the size check.
            while ((read = gzip.read(buffer)) >= 0) {
                if (read == 0) {
                    continue;
                }
                // The check runs before the write, so output never goes past 16 MiB. For example,
                // if 16 MiB minus 100 bytes are already held, an 8192-byte read throws instead of
                // being appended.
                if (output.size() + read > MAX_JSON_BYTES) {
                    throw new IllegalArgumentException("Expanded phone snapshot is too large");
                }
                output.write(buffer, 0, read);
            }
            // Decoded as UTF-8, the same charset compress used for encoding.
            return output.toString(StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new IllegalArgumentException("Could not decompress phone snapshot", exception);
        }
    }
}
