/*
 * Photo metadata record plus a PNG checker that decides whether uploaded bytes are accepted.
 * fromUpload runs pngDimensions over the bytes and builds the record from the width and height it
 * returns. The constructor then enforces the same size limits on every record, including ones
 * loaded from NBT. Only metadata is saved, but load can still take dimensions from inline PNG
 * bytes kept by older entries.
 */
package com.jalvoto.smartphones.data;

import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import net.minecraft.nbt.CompoundTag;

public record PhotoAttachment(UUID id, UUID uploader, int width, int height, long createdAt) {
    /**
     * 384 KiB, that is 393216 bytes: the largest input pngDimensions accepts.
     */
    public static final int MAX_BYTES = 384 * 1024;
    public static final int MAX_DIMENSION = 320;
    private static final byte[] PNG_SIGNATURE = {
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };

    public PhotoAttachment(UUID id, UUID uploader, int width, int height, long createdAt) {
        // Rejects null ids, sizes that are non-positive or over 320 and non-positive timestamps,
        // so loading a bad entry throws as well.
        if (id == null || uploader == null || width <= 0 || height <= 0 || width > MAX_DIMENSION
                || height > MAX_DIMENSION || createdAt <= 0L) {
            throw new IllegalArgumentException("Invalid phone photo attachment metadata");
        }
        this.id = id;
        this.uploader = uploader;
        this.width = width;
        this.height = height;
        this.createdAt = createdAt;
    }

    public static PhotoAttachment fromUpload(UUID id, UUID uploader, byte[] pngData, long createdAt) {
        int[] dimensions = pngDimensions(pngData);
        if (dimensions == null) {
            throw new IllegalArgumentException("Invalid or oversized phone photo attachment");
        }
        return new PhotoAttachment(id, uploader, dimensions[0], dimensions[1], createdAt);
    }

    /**
     * Returns {width, height} for an acceptable PNG and null for anything else.
     */
    public static int[] pngDimensions(byte[] data) {
        // Inputs that are null, too short, larger than MAX_BYTES or not starting with
        // PNG_SIGNATURE are rejected before any chunk parsing.
        if (data == null || data.length < 45 || data.length > MAX_BYTES
                || !Arrays.equals(PNG_SIGNATURE, Arrays.copyOf(data, PNG_SIGNATURE.length))) {
            return null;
        }
        int offset = PNG_SIGNATURE.length;
        int width = 0;
        int height = 0;
        boolean header = false;
        boolean imageData = false;
        boolean end = false;
        // Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so it takes 12
        // bytes plus its data length; the loop stops when fewer than 12 bytes remain.
        while (offset + 12 <= data.length) {
            int length = readInt(data, offset);
            // A length with its top bit set reads as negative, and the long sum keeps offset plus
            // length from overflowing int.
            if (length < 0 || offset + 12L + length > data.length) return null;
            int typeOffset = offset + 4;
            int dataOffset = offset + 8;
            int crcOffset = dataOffset + length;
            CRC32 crc = new CRC32();
            // The CRC covers the type and data bytes but not the length field, and it must match
            // the stored big-endian value.
            crc.update(data, typeOffset, 4 + length);
            if (crc.getValue() != Integer.toUnsignedLong(readInt(data, crcOffset))) return null;

            boolean ihdr = type(data, typeOffset, 'I', 'H', 'D', 'R');
            boolean idat = type(data, typeOffset, 'I', 'D', 'A', 'T');
            boolean iend = type(data, typeOffset, 'I', 'E', 'N', 'D');
            if (!header) {
                // The first chunk must be IHDR with exactly 13 data bytes.
                if (!ihdr || length != 13) return null;
                width = readInt(data, dataOffset);
                height = readInt(data, dataOffset + 4);
                int colorType = data[dataOffset + 9] & 0xFF;
                // Width and height must be 1 to 320, bit depth nonzero, color type one of 0, 2, 3,
                // 4 or 6, the compression and filter bytes 0, and interlace 0 or 1.
                if (width <= 0 || height <= 0 || width > MAX_DIMENSION || height > MAX_DIMENSION
                        || data[dataOffset + 8] == 0
                        || (colorType != 0 && colorType != 2 && colorType != 3 && colorType != 4
                        && colorType != 6)
                        || data[dataOffset + 10] != 0 || data[dataOffset + 11] != 0
                        || (data[dataOffset + 12] != 0 && data[dataOffset + 12] != 1)) return null;
                header = true;
            } else if (ihdr) {
                // A second IHDR anywhere later rejects the file.
                return null;
            }
            if (idat) imageData = true;
            if (iend) {
                // IEND must be empty and end exactly at the last byte, so any data after it is
                // rejected.
                if (length != 0 || crcOffset + 4 != data.length) return null;
                end = true;
                break;
            }
            // Example: a chunk at offset 8 with 10 data bytes has its CRC at 26, so the next chunk
            // starts at 30.
            offset = crcOffset + 4;
        }
        // Acceptance needs the header, at least one IDAT and a final IEND; running out of bytes
        // before IEND gives null.
        return header && imageData && end ? new int[]{width, height} : null;
    }

    private static boolean type(byte[] data, int offset, char a, char b, char c, char d) {
        // Compares the four type bytes with ASCII letters, case-sensitively.
        return data[offset] == a && data[offset + 1] == b && data[offset + 2] == c
                && data[offset + 3] == d;
    }

    private static int readInt(byte[] data, int offset) {
        // Reads four bytes as a big-endian int; for example, bytes 00 00 01 40 give 320.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128362_("uploader", uploader);
        tag.m_128405_("width", width);
        tag.m_128405_("height", height);
        tag.m_128356_("createdAt", createdAt);
        return tag;
    }

    public static PhotoAttachment load(CompoundTag tag) {
        int width = tag.m_128451_("width");
        int height = tag.m_128451_("height");
        // When stored dimensions are non-positive and the tag holds inline pngData, the dimensions
        // are recovered from those bytes; if parsing fails, the constructor below throws.
        if ((width <= 0 || height <= 0) && tag.m_128425_("pngData", 7)) {
            int[] dimensions = pngDimensions(tag.m_128463_("pngData"));
            if (dimensions != null) {
                width = dimensions[0];
                height = dimensions[1];
            }
        }
        return new PhotoAttachment(tag.m_128342_("id"), tag.m_128342_("uploader"),
                width, height, tag.m_128454_("createdAt"));
    }

    /**
     * Reads the PNG bytes that older entries stored inline; returns an empty
     * array when the tag holds none.
     */
    public static byte[] legacyPngData(CompoundTag tag) {
        return tag.m_128425_("pngData", 7) ? tag.m_128463_("pngData") : new byte[0];
    }
}
