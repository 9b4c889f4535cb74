// Stand-in for Minecraft's NbtIo: only what More Aero Links calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) tag.write(out);
    }
    public static Tag readAnyTag(DataInput in) throws IOException {
        byte id = in.readByte();
        return id == Tag.TAG_END ? EndTag.INSTANCE : read(id, in);
    }

    /**
     * Byte and long arrays fall to the default and throw here, though the game reads them; nor is
     * any depth or size limit kept, as the game's reader does.
     */
    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(read(type, in));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    c.put(key, read(t, in));
                }
                return c;
            }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
