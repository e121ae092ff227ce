// Stand-in for the Minecraft/Forge host (stubs/): NBT 64-bit long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * Always allocates, where the game's valueOf reuses cached tags for -128 to 1024.
     */
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
