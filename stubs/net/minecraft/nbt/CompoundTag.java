// Stand-in for Minecraft's CompoundTag: only what More Aero Links calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so write and toString list them in the order they were put;
     * Minecraft backs this map with a HashMap, whose order is not defined.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }
    @Override public void write(DataOutput out) throws IOException {
        for (var e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    public Tag put(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }
    public void putByte(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putShort(String key, short v) { tags.put(key, ShortTag.valueOf(v)); }
    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putIntArray(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void putUUID(String key, UUID id) { tags.put(key, NbtUtils.createUUID(id)); }

    public Tag get(String key) { return tags.get(key); }
    public byte getTagType(String key) { Tag t = tags.get(key); return t == null ? TAG_END : t.getId(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean contains(String key, int type) {
        byte id = getTagType(key);
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public void remove(String key) { tags.remove(key); }

    private NumericTag number(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }
    public byte getByte(String key) { var n = number(key); return n == null ? 0 : n.getAsByte(); }
    public short getShort(String key) { var n = number(key); return n == null ? 0 : n.getAsShort(); }
    public int getInt(String key) { var n = number(key); return n == null ? 0 : n.getAsInt(); }
    public long getLong(String key) { var n = number(key); return n == null ? 0 : n.getAsLong(); }
    public float getFloat(String key) { var n = number(key); return n == null ? 0 : n.getAsFloat(); }
    public double getDouble(String key) { var n = number(key); return n == null ? 0 : n.getAsDouble(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
    public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4; }
    public UUID getUUID(String key) { return NbtUtils.loadUUID(tags.get(key)); }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v.copy());
        });
        return this;
    }

    @Override public boolean equals(Object o) { return o == this || o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
