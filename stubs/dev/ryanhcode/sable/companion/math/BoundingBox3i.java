// Stand-in for Sable's BoundingBox3i: only what More Aero Links calls.
package dev.ryanhcode.sable.companion.math;

public class BoundingBox3i implements BoundingBox3ic {
    private int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
    }

    public BoundingBox3i(BoundingBox3ic b) { this(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()); }

    @Override public int minX() { return minX; }
    @Override public int minY() { return minY; }
    @Override public int minZ() { return minZ; }
    @Override public int maxX() { return maxX; }
    @Override public int maxY() { return maxY; }
    @Override public int maxZ() { return maxZ; }
}
