// Stand-in for the host's CompoundTag: named tags, read with the game's defaults for missing keys.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }
    public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public boolean contains(String key) { return tags.containsKey(key); }
    /**
     * Type 99 matches nothing here; the host treats it as any numeric tag.
     */
    public boolean contains(String key, int type) { return getTagType(key) == type; }
    public byte getTagType(String key) { Tag tag = tags.get(key); return tag == null ? 0 : tag.getId(); }
    /**
     * Each number getter reads only its own tag type; the host converts any numeric tag, so getInt
     * on a ByteTag holding 5 gives 5 there, 0 here.
     */
    public byte getByte(String key) { return get(key) instanceof ByteTag t ? t.value() : 0; }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public int getInt(String key) { return get(key) instanceof IntTag t ? t.value() : 0; }
    public long getLong(String key) { return get(key) instanceof LongTag t ? t.value() : 0L; }
    public String getString(String key) { return get(key) instanceof StringTag t ? t.value() : ""; }
    public CompoundTag getCompound(String key) { return get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    /** An empty list when the key is absent, not a list, or a list of another type. */
    public ListTag getList(String key, int type) {
        return get(key) instanceof ListTag t && (t.isEmpty() || t.getElementType() == type) ? t : new ListTag();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }
}
