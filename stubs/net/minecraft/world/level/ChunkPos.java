// Stand-in for Minecraft's ChunkPos: only what More Aero Links calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class ChunkPos {
    public static final ChunkPos ZERO = new ChunkPos(0, 0);
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos pos) { this(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())); }
    public ChunkPos(long l) { this((int) l, (int) (l >> 32)); }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static long asLong(BlockPos pos) { return asLong(pos.getX() >> 4, pos.getZ() >> 4); }
    public long toLong() { return asLong(x, z); }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    public int getMaxBlockX() { return (x << 4) + 15; }
    public int getMaxBlockZ() { return (z << 4) + 15; }
    public BlockPos getBlockAt(int bx, int y, int bz) { return new BlockPos(getMinBlockX() + bx, y, getMinBlockZ() + bz); }

    @Override public boolean equals(Object o) { return this == o || o instanceof ChunkPos c && c.x == x && c.z == z; }
    @Override public int hashCode() { return 1664525 * x + 1013904223 ^ 1664525 * (z ^ -559038737) + 1013904223; }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
