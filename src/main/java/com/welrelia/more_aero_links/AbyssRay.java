/*
 * Shortens a segment so it ends before the first unloaded chunk it would cross, then clips against
 * block colliders over what remains. loadedEnd steps through chunk columns along the segment's
 * horizontal path and checks each new column. clip returns a miss when no length is left to trace.
 */
package com.welrelia.more_aero_links;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A reach ray that stops before entering unloaded chunks. */
public final class AbyssRay {
    private AbyssRay() {}

    public static Vec3 loadedEnd(Level level, Vec3 from, Vec3 to) {
        int x = (int) Math.floor(from.x / 16.0D);
        int z = (int) Math.floor(from.z / 16.0D);
        // If the starting column is unloaded, the segment collapses to its start.
        if (!level.hasChunk(x, z)) return from;

        double dx = to.x - from.x;
        double dz = to.z - from.z;
        int sx = Double.compare(dx, 0.0D);
        int sz = Double.compare(dz, 0.0D);
        // nextTx is the fraction of the segment where the next x chunk border is crossed, and
        // deltaTx is the fraction per 16 blocks. With x from 5 to 45, dx is 40, so borders fall at
        // 11/40 = 0.275, then 0.675 and 1.075.
        double nextTx = sx == 0 ? Double.POSITIVE_INFINITY
                : ((sx > 0 ? (x + 1) * 16.0D : x * 16.0D) - from.x) / dx;
        double nextTz = sz == 0 ? Double.POSITIVE_INFINITY
                : ((sz > 0 ? (z + 1) * 16.0D : z * 16.0D) - from.z) / dz;
        double deltaTx = sx == 0 ? Double.POSITIVE_INFINITY : 16.0D / Math.abs(dx);
        double deltaTz = sz == 0 ? Double.POSITIVE_INFINITY : 16.0D / Math.abs(dz);

        // At most 128 border crossings are checked, and a corner crossing moves x and z in the
        // same step; if that limit is reached, the start is returned.
        for (int checked = 0; checked < 128; checked++) {
            double t = Math.min(nextTx, nextTz);
            if (t >= 1.0D) return to;
            if (nextTx <= t + 1.0E-12D) { x += sx; nextTx += deltaTx; }
            if (nextTz <= t + 1.0E-12D) { z += sz; nextTz += deltaTz; }
            // The end is pulled back by 1e-7 of the segment so it stays inside the last loaded
            // column.
            if (!level.hasChunk(x, z)) return from.lerp(to, Math.max(0.0D, t - 1.0E-7D));
        }
        return from;
    }

    public static BlockHitResult clip(Level level, Vec3 from, Vec3 to, Entity entity) {
        Vec3 end = loadedEnd(level, from, to);
        // With nothing left to trace, a miss facing UP at the end position is returned instead of
        // calling level.clip.
        if (from.distanceToSqr(end) < 1.0E-12D)
            return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
        return level.clip(new ClipContext(from, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
    }
}
