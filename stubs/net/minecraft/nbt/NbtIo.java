// Stand-in for the Minecraft/Forge host (stubs/): binary NBT read/write (plain and gzipped, streams and files).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    /** Nesting limit, as the host uses. */
    public static final int MAX_DEPTH = 512;
    /** Byte budget used when reading NBT off the network. */
    public static final long NETWORK_QUOTA = 2_097_152L;

    private NbtIo() {
    }

    // ---- uncompressed, named root "" ----

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return read(input, Long.MAX_VALUE);
    }

    /** Reads a named root compound, failing once more than quota bytes' worth of data is read. */
    public static CompoundTag read(DataInput input, long quota) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag, got type " + type);
        }
        input.readUTF();
        return (CompoundTag) readPayload(type, input, 0, new long[]{quota});
    }

    // ---- gzip ----

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)));
        write(tag, output);
        output.flush();
        output.close();
    }

    public static CompoundTag readCompressed(InputStream stream) throws IOException {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(input);
        }
    }

    /** Writes through a temporary file in the same directory, then moves it over the target. */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Unlike the game's writeCompressed to a file, which writes straight to the target, this
        // creates missing parent folders and writes a temporary file that is then moved over the
        // target; the temporary file is deleted whether or not the move succeeds.
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Path temp = Files.createTempFile(parent, file.getFileName().toString(), ".tmp");
        try {
            try (OutputStream out = Files.newOutputStream(temp)) {
                writeCompressed(tag, out);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        writeCompressed(tag, file.toPath());
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in);
        }
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        return readCompressed(file.toPath());
    }

    // ---- payloads ----

    private static void charge(long[] quota, long bytes) throws IOException {
        quota[0] -= bytes;
        if (quota[0] < 0) throw new IOException("Tried to read NBT tag that was too big");
    }

    static Tag readPayload(byte type, DataInput input, int depth, long[] quota) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        switch (type) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                charge(quota, 9);
                return ByteTag.valueOf(input.readByte());
            case Tag.TAG_INT:
                charge(quota, 12);
                return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG:
                charge(quota, 16);
                return LongTag.valueOf(input.readLong());
            case Tag.TAG_BYTE_ARRAY: {
                int length = input.readInt();
                if (length < 0) throw new IOException("Negative byte array length");
                charge(quota, 24L + length);
                byte[] data = new byte[length];
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int length = input.readInt();
                if (length < 0) throw new IOException("Negative int array length");
                charge(quota, 24L + 4L * length);
                int[] data = new int[length];
                for (int i = 0; i < length; i++) data[i] = input.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_STRING: {
                charge(quota, 36);
                String value = input.readUTF();
                charge(quota, 2L * value.length());
                return StringTag.m_129297_(value);
            }
            case Tag.TAG_LIST: {
                charge(quota, 37);
                byte elementType = input.readByte();
                int length = input.readInt();
                if (length < 0) throw new IOException("Negative list length");
                if (elementType == Tag.TAG_END && length > 0) throw new IOException("Missing type on ListTag");
                charge(quota, 4L * length);
                List<Tag> list = new ArrayList<>(Math.min(length, 1024));
                for (int i = 0; i < length; i++) list.add(readPayload(elementType, input, depth + 1, quota));
                return new ListTag(list, length == 0 ? Tag.TAG_END : elementType);
            }
            case Tag.TAG_COMPOUND: {
                charge(quota, 48);
                Map<String, Tag> tags = new LinkedHashMap<>();
                byte entryType;
                while ((entryType = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    charge(quota, 28L + 2L * key.length());
                    Tag value = readPayload(entryType, input, depth + 1, quota);
                    if (tags.put(key, value) == null) charge(quota, 36);
                }
                return new CompoundTag(tags);
            }
            // Only end, byte, int, long, byte array, int array, string, list and compound payloads
            // are read. Short, float, double and long array tags, which the game's NbtIo reads,
            // fail here with an IOException.
            default:
                throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
