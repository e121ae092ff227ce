// Stand-in for the Minecraft/Forge host (stubs/): wraps a netty ByteBuf and adds the game's wire formats.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's FriendlyByteBuf, which extends netty's ByteBuf, this wraps one and forwards
 * only the few methods below, with unwrap for the rest. Game methods such as writeEnum or
 * writeItem are absent.
 */
public class FriendlyByteBuf {
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private static final int MAX_VARINT_BYTES = 5;
    private static final int MAX_VARLONG_BYTES = 10;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** The wrapped netty buffer. */
    public ByteBuf unwrap() {
        return source;
    }

    // ---- VarInt / VarLong (7 bits a byte, low groups first, high bit = more) ----

    /** writeVarInt. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt. */
    public int m_130242_() {
        int value = 0;
        int length = 0;
        byte current;
        do {
            current = source.readByte();
            value |= (current & 0x7F) << length++ * 7;
            if (length > MAX_VARINT_BYTES) throw new RuntimeException("VarInt too big");
        } while ((current & 0x80) == 0x80);
        return value;
    }

    /** writeVarLong. */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0L) {
            source.writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    /** readVarLong. */
    public long m_130258_() {
        long value = 0L;
        int length = 0;
        byte current;
        do {
            current = source.readByte();
            value |= (long) (current & 0x7F) << length++ * 7;
            if (length > MAX_VARLONG_BYTES) throw new RuntimeException("VarLong too big");
        } while ((current & 0x80) == 0x80);
        return value;
    }

    // ---- strings: varint byte length + UTF-8; maxLength counts chars, bytes may be up to 3x ----

    /** writeUtf(s, maxLength). */
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxEncodedLength(maxLength);
        if (bytes.length > maxBytes) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public FriendlyByteBuf writeUtf(String value) {
        return m_130072_(value, DEFAULT_MAX_STRING_LENGTH);
    }

    /** readUtf(maxLength). */
    public String m_130136_(int maxLength) {
        int maxBytes = maxEncodedLength(maxLength);
        int length = m_130242_();
        if (length > maxBytes) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > source.readableBytes()) {
            throw new IndexOutOfBoundsException("String of " + length + " bytes but only " + source.readableBytes() + " readable");
        }
        String value = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + length);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public String readUtf() {
        return m_130136_(DEFAULT_MAX_STRING_LENGTH);
    }

    private static int maxEncodedLength(int maxLength) {
        return (int) Math.min(Integer.MAX_VALUE, (long) maxLength * 3L);
    }

    // ---- UUID: two longs ----

    /** writeUUID. */
    public FriendlyByteBuf m_130077_(UUID value) {
        source.writeLong(value.getMostSignificantBits());
        source.writeLong(value.getLeastSignificantBits());
        return this;
    }

    /** readUUID. */
    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    // ---- byte arrays: varint length + bytes ----

    /** writeByteArray. */
    public FriendlyByteBuf m_130087_(byte[] value) {
        m_130130_(value.length);
        source.writeBytes(value);
        return this;
    }

    /** readByteArray(): at most the readable bytes. */
    public byte[] m_130052_() {
        return m_130101_(source.readableBytes());
    }

    /** readByteArray(maxLength). */
    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        if (length < 0 || length > maxLength) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] value = new byte[length];
        source.readBytes(value);
        return value;
    }

    // ---- ResourceLocation: its "ns:path" string ----

    /** writeResourceLocation. */
    public FriendlyByteBuf m_130085_(ResourceLocation value) {
        return writeUtf(value.toString());
    }

    /** readResourceLocation. */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(readUtf());
    }

    // ---- NBT: a named root compound, or a single TAG_END byte for null ----

    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        if (tag == null) {
            source.writeByte(Tag.TAG_END);
            return this;
        }
        try {
            NbtIo.write(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write NBT", e);
        }
        return this;
    }

    @Nullable
    public CompoundTag readNbt() {
        int start = source.readerIndex();
        if (source.readByte() == Tag.TAG_END) return null;
        source.readerIndex(start);
        try {
            return NbtIo.read(new ByteBufInputStream(source), NbtIo.NETWORK_QUOTA);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT: " + e.getMessage(), e);
        }
    }

    // ---- plain netty methods, forwarded ----

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeBytes(byte[] value) {
        source.writeBytes(value);
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] destination) {
        source.readBytes(destination);
        return this;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public boolean isReadable() {
        return source.isReadable();
    }

    public boolean release() {
        return source.release();
    }
}
