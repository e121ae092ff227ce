// Stand-in for the Minecraft/Forge host (stubs/): an NBT value; ids and binary payloads follow the NBT format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The game's Tag also declares accept(visitor) and getType, which this stub lacks.
 */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Wildcard for contains(key, type): any numeric tag. */
    int TAG_ANY_NUMERIC = 99;

    /** copy: a deep copy (subclasses narrow the return type). */
    Tag m_6426_();

    byte getId();

    /** Writes the payload only (no type byte, no name). */
    void write(DataOutput output) throws IOException;

    /** The plain value as text (SNBT for containers). */
    String getAsString();
}
