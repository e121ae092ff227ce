/*
 * Checks PhotoAttachment.pngDimensions against PNG byte streams built by hand, plus one encoded by
 * ImageIO. chunk, header and join build files chunk by chunk, so each refused case differs from a
 * valid file in exactly one structural point. The accepted cases return the width and height from
 * the header, and fromUpload is checked to build an attachment from those dimensions or throw when
 * there are none.
 */
package com.jalvoto.smartphones.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class PhotoAttachmentTest {
    /**
     * The eight signature bytes that every file built here starts with.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /**
     * Lays out one PNG chunk: a 4-byte big-endian data length, a 4-byte ASCII type, the data, and
     * a CRC-32 over the type and data. The 12 is the length, type and CRC fields, which are added
     * to the data size.
     */
    private static byte[] chunk(String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        return ByteBuffer.allocate(12 + data.length).putInt(data.length).put(typeBytes).put(data)
                .putInt((int) crc.getValue()).array();
    }

    /**
     * Builds a 13-byte IHDR body: width and height as 4-byte ints, then bit depth and colour type
     * as bytes, then three zero bytes for the compression, filter and interlace fields.
     */
    private static byte[] header(int width, int height, int depth, int colorType) {
        return chunk("IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) depth).put((byte) colorType).put(new byte[3]).array());
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    /**
     * A 3-byte IDAT is enough because the checks look at chunk structure, not pixel data.
     */
    private static final byte[] IDAT = chunk("IDAT", new byte[] {1, 2, 3});
    private static final byte[] IEND = chunk("IEND", new byte[0]);

    @Test
    void pngDimensionsAcceptsWellFormedPngsWithinLimits() throws IOException {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // A 320-pixel-wide image is accepted, so 320 is within the width limit that the 321 case
        // below goes over.
        ImageIO.write(new BufferedImage(320, 7, BufferedImage.TYPE_INT_ARGB), "png", encoded);
        assertArrayEquals(new int[] {320, 7}, PhotoAttachment.pngDimensions(encoded.toByteArray()));
        // The extra tEXt chunk between the header and the image data must be skipped, not refused.
        byte[] withText = join(SIGNATURE, header(12, 34, 8, 3), chunk("tEXt", "a=b".getBytes()), IDAT, IEND);
        assertArrayEquals(new int[] {12, 34}, PhotoAttachment.pngDimensions(withText));

        UUID id = UUID.randomUUID();
        PhotoAttachment attachment = PhotoAttachment.fromUpload(id, id, withText, 5L);
        assertEquals(new PhotoAttachment(id, id, 12, 34, 5L), attachment);
        // Sixty-four bytes that do not form a PNG have no dimensions, so fromUpload throws
        // IllegalArgumentException instead of building an attachment.
        assertThrows(IllegalArgumentException.class, () -> PhotoAttachment.fromUpload(id, id, new byte[64], 5L));
    }

    @Test
    void pngDimensionsRefusesEveryMalformedOrOversizedFile() {
        // This file is 60 bytes long: 8 for the signature, 25 for IHDR, 15 for IDAT and 12 for
        // IEND.
        byte[] valid = join(SIGNATURE, header(10, 10, 8, 2), IDAT, IEND);
        byte[] badCrc = valid.clone();
        // Byte 17 falls inside the IHDR width field (the data starts at offset 16), so the CRC
        // stored in the chunk no longer matches.
        badCrc[17] ^= 1;
        byte[] notPng = valid.clone();
        notPng[1] = 'J';
        // A tEXt chunk holding MAX_BYTES of data pushes the whole file over MAX_BYTES even though
        // every chunk is well formed.
        byte[] huge = join(SIGNATURE, header(10, 10, 8, 2), chunk("tEXt", new byte[PhotoAttachment.MAX_BYTES]), IDAT, IEND);
        // The cases cover, in order: null; a cut at 44 bytes, which ends inside IDAT's CRC; a
        // changed signature byte; a bad CRC; trailing data; a missing IEND; a missing IDAT; IHDR
        // not first; two IHDRs; width 321; height 0; depth 0; colour type 5; an IEND with data;
        // and an oversized file.
        byte[][] refused = {
                null,
                Arrays.copyOf(valid, 44),
                notPng,
                badCrc,
                join(valid, new byte[] {0}),                                    // data after IEND
                Arrays.copyOf(valid, valid.length - IEND.length),               // no IEND
                join(SIGNATURE, header(10, 10, 8, 2), IEND),                     // no IDAT
                join(SIGNATURE, IDAT, header(10, 10, 8, 2), IEND),               // IHDR not first
                join(SIGNATURE, header(10, 10, 8, 2), header(10, 10, 8, 2), IDAT, IEND),
                join(SIGNATURE, header(321, 10, 8, 2), IDAT, IEND),
                join(SIGNATURE, header(10, 0, 8, 2), IDAT, IEND),
                join(SIGNATURE, header(10, 10, 0, 2), IDAT, IEND),
                join(SIGNATURE, header(10, 10, 8, 5), IDAT, IEND),
                join(SIGNATURE, header(10, 10, 8, 2), IDAT, chunk("IEND", new byte[1])),
                huge,
        };
        // The index is passed as the failure message so a failing case can be found in the array.
        for (int i = 0; i < refused.length; i++) assertNull(PhotoAttachment.pngDimensions(refused[i]), "case " + i);
        assertArrayEquals(new int[] {10, 10}, PhotoAttachment.pngDimensions(valid));
    }
}
