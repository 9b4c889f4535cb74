/*
 * Stateless rules for warps: a clearance test between two heights, the eye cost per warp, a chunk
 * rectangle around a vehicle's bounds, and a limit on block coordinates.
 */
package com.welrelia.more_aero_links;

public final class WarpRules {
    public static final int EYE_COST = 16;

    public static boolean clear(double ceilingY, double floorY) {
        // NaN or infinite heights fail, and the gap must be at least 5 blocks; for example,
        // ceiling 70 and floor 65 pass.
        return Double.isFinite(ceilingY) && Double.isFinite(floorY) && ceilingY - floorY >= 5;
    }

    public record ChunkArea(int minX, int maxX, int minZ, int maxZ) {
        public long count() {
            // Bounds are inclusive, so minX == maxX counts one column; the long casts stop width
            // times depth from overflowing int.
            return ((long) maxX - minX + 1L) * ((long) maxZ - minZ + 1L);
        }

        public boolean contains(ChunkArea other) {
            return other.minX >= minX && other.maxX <= maxX && other.minZ >= minZ && other.maxZ <= maxZ;
        }

        public ChunkArea union(ChunkArea other) {
            return new ChunkArea(Math.min(minX, other.minX), Math.max(maxX, other.maxX), Math.min(minZ, other.minZ),
                    Math.max(maxZ, other.maxZ));
        }
    }

    public static ChunkArea destinationChunks(double minX, double maxX, double minZ, double maxZ) {
        if (!Double.isFinite(minX) || !Double.isFinite(maxX) || !Double.isFinite(minZ) || !Double.isFinite(maxZ)
                || minX >= maxX || minZ >= maxZ)
            throw new IllegalStateException("载具范围无效");
        int vehicleMinX = (int) Math.floor(minX / 16);
        int vehicleMaxX = (int) Math.ceil(maxX / 16);
        int vehicleMinZ = (int) Math.floor(minZ / 16);
        int vehicleMaxZ = (int) Math.ceil(maxZ / 16);
        // Worked example: minX -3 floors to chunk -1 and then gets one extra chunk, giving -2,
        // while maxX 20 ceils to chunk 2, so X covers chunks -2..2.
        return new ChunkArea(vehicleMinX - 1, vehicleMaxX, vehicleMinZ - 1, vehicleMaxZ);
    }

    public static boolean validCoordinate(int x, int z) {
        // Widening to long first keeps Math.abs(Integer.MIN_VALUE) from staying negative and
        // passing the test.
        return Math.abs((long) x) <= 29_999_900 && Math.abs((long) z) <= 29_999_900;
    }
}
