// Stand-in for the Minecraft/Forge host (stubs/): common base of the numeric NBT tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract Number getAsNumber();

    public int getAsInt() {
        return (int) getAsLong();
    }

    public byte getAsByte() {
        return (byte) getAsLong();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    @Override
    public String getAsString() {
        return getAsNumber().toString();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && ((NumericTag) other).getAsLong() == getAsLong();
    }

    @Override
    public int hashCode() {
        // Hashes differ from the game's, whose IntTag hashes to its plain value.
        return Long.hashCode(getAsLong()) * 31 + getId();
    }
}
