// Stand-in for Minecraft's BlockPos: only what More Aero Links calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.getX(), v.getY(), v.getZ()); }

    public static BlockPos containing(double x, double y, double z) { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }
    public static BlockPos containing(Position p) { return containing(p.x(), p.y(), p.z()); }
    public static long asLong(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL; }
    public static BlockPos of(long l) { return new BlockPos(getX(l), getY(l), getZ(l)); }
    public static int getX(long l) { return (int) (l >> 38); }
    public static int getY(long l) { return (int) (l << 52 >> 52); }
    public static int getZ(long l) { return (int) (l << 26 >> 38); }
    public static long offset(long l, Direction d) { return asLong(getX(l) + d.getStepX(), getY(l) + d.getStepY(), getZ(l) + d.getStepZ()); }
    public long asLong() { return asLong(getX(), getY(), getZ()); }

    /**
     * A zero offset returns this even on a MutableBlockPos, which inherits this method here; the
     * game's mutable override always returns an immutable position.
     */
    @Override public BlockPos offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    @Override public BlockPos offset(Vec3i v) { return offset(v.getX(), v.getY(), v.getZ()); }
    @Override public BlockPos subtract(Vec3i v) { return offset(-v.getX(), -v.getY(), -v.getZ()); }
    /**
     * Always a new object; the game returns this for 1 and ZERO for 0.
     */
    @Override public BlockPos multiply(int f) { return new BlockPos(getX() * f, getY() * f, getZ() * f); }
    @Override public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    @Override public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos relative(Direction.Axis a, int n) { return offset(a.choose(n, 0, 0), a.choose(0, n, 0), a.choose(0, 0, n)); }
    @Override public BlockPos above() { return relative(Direction.UP); }
    public BlockPos above(int n) { return relative(Direction.UP, n); }
    @Override public BlockPos below() { return relative(Direction.DOWN); }
    public BlockPos below(int n) { return relative(Direction.DOWN, n); }
    public BlockPos north() { return relative(Direction.NORTH); }
    public BlockPos south() { return relative(Direction.SOUTH); }
    public BlockPos east() { return relative(Direction.EAST); }
    public BlockPos west() { return relative(Direction.WEST); }
    public BlockPos north(int n) { return relative(Direction.NORTH, n); }
    public BlockPos south(int n) { return relative(Direction.SOUTH, n); }
    public BlockPos east(int n) { return relative(Direction.EAST, n); }
    public BlockPos west(int n) { return relative(Direction.WEST, n); }
    @Override public BlockPos cross(Vec3i o) { Vec3i c = super.cross(o); return new BlockPos(c); }
    public BlockPos immutable() { return this; }
    public Vec3 getCenter() { return Vec3.atCenterOf(this); }
    public Vec3 getBottomCenter() { return Vec3.atBottomCenterOf(this); }

    public BlockPos rotate(Rotation r) {
        return switch (r) {
            case CLOCKWISE_90 -> new BlockPos(-getZ(), getY(), getX());
            case CLOCKWISE_180 -> new BlockPos(-getX(), getY(), -getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(getZ(), getY(), -getX());
            default -> this;
        };
    }

    /**
     * Returns a list of distinct positions, with x changing fastest, then z, then y; the game
     * lazily reuses one mutable cursor and orders x, then y, then z.
     */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        List<BlockPos> out = new ArrayList<>();
        for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
            for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
                    out.add(new BlockPos(x, y, z));
        return out;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { this(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }

        public MutableBlockPos set(int nx, int ny, int nz) { x = nx; y = ny; z = nz; return this; }
        public MutableBlockPos set(double nx, double ny, double nz) { return set(Mth.floor(nx), Mth.floor(ny), Mth.floor(nz)); }
        public MutableBlockPos set(Vec3i v) { return set(v.getX(), v.getY(), v.getZ()); }
        public MutableBlockPos move(Direction d) { return move(d, 1); }
        public MutableBlockPos move(Direction d, int n) { return set(x + d.getStepX() * n, y + d.getStepY() * n, z + d.getStepZ() * n); }
        public MutableBlockPos move(int dx, int dy, int dz) { return set(x + dx, y + dy, z + dz); }
        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
