// Stand-in for Minecraft's ListTag: only what More Aero Links calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return type; }
    @Override public ListTag copy() {
        ListTag l = new ListTag();
        l.type = type;
        for (Tag t : list) l.list.add(t.copy());
        return l;
    }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add end tag");
        if (type == TAG_END || list.isEmpty()) type = tag.getId();
        else if (type != tag.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag tag) { check(tag); return list.set(i, tag); }
    @Override public void add(int i, Tag tag) { check(tag); list.add(i, tag); }
    /**
     * Removing the last element leaves the old element type in place, so getElementType still
     * reports it, while the game resets it to TAG_END once the list empties.
     */
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(int i) { return i >= 0 && i < size() && get(i) instanceof ListTag l ? l : new ListTag(); }
    public String getString(int i) { return i >= 0 && i < size() ? get(i).getAsString() : ""; }
    public int getInt(int i) { return i >= 0 && i < size() && get(i) instanceof IntTag n ? n.getAsInt() : 0; }
    public float getFloat(int i) { return i >= 0 && i < size() && get(i) instanceof FloatTag n ? n.getAsFloat() : 0; }
    public double getDouble(int i) { return i >= 0 && i < size() && get(i) instanceof DoubleTag n ? n.getAsDouble() : 0; }
    @Override public String toString() { return list.toString(); }
}
