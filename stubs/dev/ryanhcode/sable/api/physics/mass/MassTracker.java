// Stand-in for Sable's mass tracker: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics.mass;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

// Every non-air block of the plot weighs BLOCK_MASS, spread over its unit cube; inertia is about the centre of mass, in plot axes.
public class MassTracker {
    public static final double BLOCK_MASS = 1.0;
    private final ServerSubLevel subLevel;
    private double mass;
    private final Vector3d centerOfMass = new Vector3d();
    private final Matrix3d inertia = new Matrix3d();

    public MassTracker(ServerSubLevel subLevel) { this.subLevel = subLevel; }

    public boolean isInvalid() { return !(mass > 0) || !Double.isFinite(mass); }

    public double getMass() { return mass; }

    public Vector3dc getCenterOfMass() { return centerOfMass; }

    public Matrix3dc getInertiaTensor() { return inertia; }

    public void update() {
        var level = subLevel.getLevel();
        double m = 0, sx = 0, sy = 0, sz = 0;
        java.util.List<BlockPos> solid = new java.util.ArrayList<>();
        for (BlockPos p : subLevel.getPlot().positions()) if (!level.getBlockState(p).isAir()) {
            solid.add(p.immutable()); m += BLOCK_MASS;
            sx += BLOCK_MASS * (p.getX() + .5); sy += BLOCK_MASS * (p.getY() + .5); sz += BLOCK_MASS * (p.getZ() + .5);
        }
        mass = m;
        if (m <= 0) { inertia.zero(); return; }
        centerOfMass.set(sx / m, sy / m, sz / m);
        double xx = 0, yy = 0, zz = 0, xy = 0, xz = 0, yz = 0, self = BLOCK_MASS / 6;
        for (BlockPos p : solid) {
            double x = p.getX() + .5 - centerOfMass.x, y = p.getY() + .5 - centerOfMass.y, z = p.getZ() + .5 - centerOfMass.z;
            xx += BLOCK_MASS * (y * y + z * z) + self; yy += BLOCK_MASS * (x * x + z * z) + self; zz += BLOCK_MASS * (x * x + y * y) + self;
            xy -= BLOCK_MASS * x * y; xz -= BLOCK_MASS * x * z; yz -= BLOCK_MASS * y * z;
        }
        inertia.set(xx, xy, xz, xy, yy, yz, xz, yz, zz);
    }
}
