// Stand-in for Minecraft's SectionPos: only what More Aero Links calls.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }
    public static SectionPos of(BlockPos p) { return of(blockToSectionCoord(p.getX()), blockToSectionCoord(p.getY()), blockToSectionCoord(p.getZ())); }
    public static SectionPos of(Position p) { return of(BlockPos.containing(p)); }
    public static int blockToSectionCoord(int c) { return c >> 4; }
    public static int blockToSectionCoord(double c) { return (int) Math.floor(c) >> 4; }
    public static int sectionToBlockCoord(int s) { return s << 4; }
    public static int sectionToBlockCoord(int s, int offset) { return (s << 4) + offset; }
    public int x() { return getX(); }
    public int y() { return getY(); }
    public int z() { return getZ(); }
    public BlockPos origin() { return new BlockPos(x << 4, y << 4, z << 4); }
    public BlockPos center() { return origin().offset(8, 8, 8); }
}
