// Stand-in for the Minecraft/Forge host (stubs/): NBT byte array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Implements Tag alone, unlike Minecraft, where ByteArrayTag is a CollectionTag and so a mutable
 * List of ByteTag.
 */
public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] getAsByteArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public ByteArrayTag m_6426_() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        output.write(data);
    }

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) out.append(',');
            out.append(data[i]).append('B');
        }
        return out.append(']').toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ByteArrayTag tag && Arrays.equals(data, tag.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
