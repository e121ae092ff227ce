/*
 * Holds the shared photo-transfer limits, which are 24 KiB per chunk and at most 16 chunks, plus
 * helpers that count chunks and validate a single chunk.
 */
package com.jalvoto.smartphones.network.payload;

public final class PhotoTransferProtocol {

    public static final int CHUNK_BYTES = 24 * 1024;
    public static final int MAX_CHUNKS = 16;

    private PhotoTransferProtocol() {
    }

    public static int chunkCount(int byteCount) {
        // Ceiling division with a minimum of one: 0 bytes gives 1, 24576 gives 1, and 24577 gives
        // 2.
        return Math.max(1, (byteCount + CHUNK_BYTES - 1) / CHUNK_BYTES);
    }

    public static boolean validChunk(int chunkIndex, int totalChunks, byte[] chunkData) {
        return chunkData != null
                && totalChunks >= 1
                && totalChunks <= MAX_CHUNKS
                && chunkIndex >= 0
                && chunkIndex < totalChunks
                && chunkData.length <= CHUNK_BYTES;
    }
}
