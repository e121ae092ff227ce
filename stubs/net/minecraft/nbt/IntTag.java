// Stand-in for the Minecraft/Forge host (stubs/): NBT 32-bit int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /**
     * Always allocates, where the game's valueOf reuses cached tags for -128 to 1024.
     */
    public static IntTag valueOf(int data) {
        return new IntTag(data);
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
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data);
    }

    @Override
    public String toString() {
        return Integer.toString(data);
    }
}
