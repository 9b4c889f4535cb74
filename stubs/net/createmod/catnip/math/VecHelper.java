// Stand-in for Catnip's VecHelper: only what More Aero Links calls.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class VecHelper {
    public static Vec3 voxelSpace(double x, double y, double z) { return new Vec3(x, y, z).scale(1 / 16d); }

    public static Vec3 rotate(Vec3 vec, double deg, Direction.Axis axis) {
        if (deg == 0)
            return vec;
        double r = Math.toRadians(deg), s = Math.sin(r), c = Math.cos(r), x = vec.x, y = vec.y, z = vec.z;
        return switch (axis) {
            case X -> new Vec3(x, y * c - z * s, z * c + y * s);
            case Y -> new Vec3(x * c + z * s, y, z * c - x * s);
            case Z -> new Vec3(x * c - y * s, y * c + x * s, z);
        };
    }
}
