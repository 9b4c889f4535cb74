/*
 * Computes a world-space AABB for a sub-level by transforming the eight corners of its plot
 * bounding box through its logical pose and keeping their min/max.
 */
package com.welrelia.more_aero_links;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WarpGeometry {

    public static AABB bounds(ServerSubLevel sub) {

        // A NaN or infinite pose throws here, and the journey turns the message into its status
        // and stops.
        if (!sub.logicalPose().position().isFinite() || !sub.logicalPose().orientation().isFinite()) throw new IllegalStateException("载具物理姿态无效，已停止跃迁");

        BoundingBox3ic b = sub.getPlot().getBoundingBox();

        Pose3d p = sub.logicalPose();

        AABB result = null;

        // Max plus one reaches the far face of the last block, e.g. minX 0 and maxX 3 give corners
        // 0 and 4.
        for (double x : new double[]{b.minX(), b.maxX() + 1}) for (double y : new double[]{b.minY(), b.maxY() + 1}) for (double z : new double[]{b.minZ(), b.maxZ() + 1}) {

            Vec3 corner = p.transformPosition(new Vec3(x, y, z));

            AABB one = new AABB(corner, corner);

            result = result == null ? one : result.minmax(one);

        }

        return result;

    }

}
