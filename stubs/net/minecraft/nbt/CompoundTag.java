// Stand-in for the Minecraft/Forge host (stubs/): NBT compound (string-keyed map of tags).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags;

    public CompoundTag() {
        // A LinkedHashMap keeps insertion order for write, copy and getAsString; Minecraft's
        // CompoundTag() uses a HashMap, whose order is not fixed.
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    // ---- putters ----

    /** put: stores the tag, returning the previous one. */
    @Nullable
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, Objects.requireNonNull(tag, "Null tag for key " + key));
    }

    /** putString. */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putInt. */
    public void m_128405_(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    /** putLong. */
    public void m_128356_(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    /** putBoolean (stored as a byte). */
    public void m_128379_(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    /** putUUID (stored as an int array of 4). */
    public void m_128362_(String key, UUID value) {
        tags.put(key, new IntArrayTag(uuidToInts(value)));
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putByteArray(String key, byte[] value) {
        tags.put(key, new ByteArrayTag(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    // ---- queries ----

    /** contains(key). */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type): 99 matches any numeric tag. */
    public boolean m_128425_(String key, int type) {
        int actual = getTagType(key);
        if (actual == type) return true;
        return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    /** hasUUID: an int array of exactly 4. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.size() == 4;
    }

    /** getAllKeys (live key view). */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty. */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    /** Tag type of the value under key, 0 if absent. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    // ---- getters (defaults when absent or of another type) ----

    /** getString ("" if absent). */
    public String m_128461_(String key) {
        return m_128425_(key, TAG_STRING) ? tags.get(key).getAsString() : "";
    }

    /** getInt (0 if absent). */
    public int m_128451_(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? ((NumericTag) tags.get(key)).getAsInt() : 0;
    }

    /** getLong (0 if absent). */
    public long m_128454_(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? ((NumericTag) tags.get(key)).getAsLong() : 0L;
    }

    public byte getByte(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? ((NumericTag) tags.get(key)).getAsByte() : 0;
    }

    /** getBoolean (false if absent). */
    public boolean m_128471_(String key) {
        return getByte(key) != 0;
    }

    /** getUUID: throws IllegalArgumentException unless the value is a 4-int array. */
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag array) || array.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4 under key " + key);
        }
        int[] ints = array.getAsIntArray();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    /** getCompound: the stored compound, or a new detached empty one. */
    public CompoundTag m_128469_(String key) {
        return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    /** getList(key, elementType): the stored list if empty or of that element type, else a new empty one. */
    public ListTag m_128437_(String key, int elementType) {
        if (getTagType(key) == TAG_LIST) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.getElementType() == elementType) return list;
        }
        return new ListTag();
    }

    /** getByteArray (empty if absent). */
    public byte[] m_128463_(String key) {
        return m_128425_(key, TAG_BYTE_ARRAY) ? ((ByteArrayTag) tags.get(key)).getAsByteArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return m_128425_(key, TAG_INT_ARRAY) ? ((IntArrayTag) tags.get(key)).getAsIntArray() : new int[0];
    }

    static int[] uuidToInts(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    // ---- Tag ----

    /** copy: deep copy. */
    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((key, value) -> copy.put(key, value.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            Tag tag = entry.getValue();
            output.writeByte(tag.getId());
            if (tag.getId() != TAG_END) {
                output.writeUTF(entry.getKey());
                tag.write(output);
            }
        }
        output.writeByte(TAG_END);
    }

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        // Keys print in insertion order here; Minecraft's string form sorts them, so text made
        // from equal compounds can differ between the two.
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (!first) out.append(',');
            first = false;
            String key = entry.getKey();
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
