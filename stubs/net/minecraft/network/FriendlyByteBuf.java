// Stand-in for Minecraft's FriendlyByteBuf: only what More Aero Links calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

// Wraps a real netty buffer; only the reads and writes the mod and host use are passed on.
public class FriendlyByteBuf {
    /**
     * Holds the netty buffer rather than extending ByteBuf as Minecraft's class does, so only the
     * methods below are available.
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public int readableBytes() { return source.readableBytes(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public FriendlyByteBuf writeShort(int v) { source.writeShort(v); return this; }
    public short readShort() { return source.readShort(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        source.writeByte(v);
        return this;
    }
    public int readVarInt() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = source.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf writeUUID(UUID id) { source.writeLong(id.getMostSignificantBits()); source.writeLong(id.getLeastSignificantBits()); return this; }
    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { source.writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }
    public FriendlyByteBuf writeNbt(Tag tag) {
        try { NbtIo.writeAnyTag(tag == null ? net.minecraft.nbt.EndTag.INSTANCE : tag, new ByteBufOutputStream(source)); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }
    /**
     * No size quota applies while reading, unlike Minecraft, which limits the tag through an
     * NbtAccounter; a tag that is not a compound throws IllegalStateException here instead of a
     * DecoderException.
     */
    public CompoundTag readNbt() {
        try {
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(source));
            if (tag instanceof CompoundTag c) return c;
            if (tag.getId() == Tag.TAG_END) return null;
            throw new IllegalStateException("Expected a CompoundTag, got " + tag);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
