// Stand-in for Minecraft's AABB: only what More Aero Links calls.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }
    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }


    public double min(Direction.Axis a) { return a.choose(minX, minY, minZ); }
    public double max(Direction.Axis a) { return a.choose(maxX, maxY, maxZ); }
    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }
    public double getSize() { return (getXsize() + getYsize() + getZsize()) / 3.0; }
    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    public Vec3 getBottomCenter() { return new Vec3((minX + maxX) / 2, minY, (minZ + maxZ) / 2); }
    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB inflate(double dx, double dy, double dz) { return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB expandTowards(Vec3 v) { return expandTowards(v.x, v.y, v.z); }
    public AABB expandTowards(double dx, double dy, double dz) {
        return new AABB(dx < 0 ? minX + dx : minX, dy < 0 ? minY + dy : minY, dz < 0 ? minZ + dz : minZ, dx > 0 ? maxX + dx : maxX, dy > 0 ? maxY + dy : maxY, dz > 0 ? maxZ + dz : maxZ);
    }
    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }
    public AABB move(BlockPos p) { return move(p.getX(), p.getY(), p.getZ()); }
    public AABB minmax(AABB o) { return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ), Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ)); }
    public boolean intersects(AABB o) { return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }
    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) { return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1; }
    public boolean intersects(Vec3 a, Vec3 b) { return intersects(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z), Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z)); }
    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }
    public boolean contains(double x, double y, double z) { return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ; }
    public double distanceToSqr(Vec3 v) {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0), dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0), dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] t = {1.0};
        Direction d = clipFace(from, to, t);
        return d == null ? Optional.empty() : Optional.of(from.lerp(to, t[0]));
    }

    Direction clipFace(Vec3 from, Vec3 to, double[] best) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        Direction hit = null;
        double[][] planes = {{dx, minX, from.x}, {dx, maxX, from.x}, {dy, minY, from.y}, {dy, maxY, from.y}, {dz, minZ, from.z}, {dz, maxZ, from.z}};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        for (int i = 0; i < 6; i++) {
            double d = planes[i][0];
            if ((i % 2 == 0 && d <= 1e-7) || (i % 2 == 1 && d >= -1e-7)) continue;
            double t = (planes[i][1] - planes[i][2]) / d;
            // A crossing exactly at the start point, where t is 0, counts as a hit here;
            // Minecraft's clip takes a face only when t is strictly greater than 0, so a ray
            // starting on a face does not hit it there.
            if (t < 0 || t >= best[0]) continue;
            double px = from.x + dx * t, py = from.y + dy * t, pz = from.z + dz * t;
            int ax = i / 2;
            boolean in = (ax == 0 || (px >= minX - 1e-7 && px <= maxX + 1e-7)) && (ax == 1 || (py >= minY - 1e-7 && py <= maxY + 1e-7)) && (ax == 2 || (pz >= minZ - 1e-7 && pz <= maxZ + 1e-7));
            if (in) { best[0] = t; hit = faces[i]; }
        }
        return hit;
    }

    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] best = {1.0};
        Direction face = null;
        for (AABB b : boxes) { Direction d = b.move(pos).clipFace(from, to, best); if (d != null) face = d; }
        return face == null ? null : new BlockHitResult(from.lerp(to, best[0]), face, pos, false);
    }

    @Override public boolean equals(Object o) { return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ; }
    @Override public int hashCode() { return Double.hashCode(minX) + 31 * Double.hashCode(minY) + 961 * Double.hashCode(minZ) + 29791 * Double.hashCode(maxX + maxY * 7 + maxZ * 13); }
    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
