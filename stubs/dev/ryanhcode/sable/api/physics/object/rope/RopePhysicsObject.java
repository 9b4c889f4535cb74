// Stand-in for Sable's RopePhysicsObject: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics.object.rope;

import dev.ryanhcode.sable.api.physics.object.ArbitraryPhysicsObject;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import org.joml.Vector3d;

// A chain of points: segment 0 has length firstSegmentExtension, the others segmentLength. Position-based, no collisions.
public class RopePhysicsObject implements ArbitraryPhysicsObject {
    private final ObjectList<Vector3d> points = new ObjectArrayList<>();
    protected double segmentLength = 1, firstSegmentExtension = 1;

    public ObjectList<Vector3d> getPoints() { return points; }

    public double getExtension() { return firstSegmentExtension; }

    public void updateFirstSegmentExtension(double extension) { firstSegmentExtension = extension; }

    // world position the end point is held at (0 = first, 1 = last), or null when free
    protected Vector3d pin(int end) { return null; }

    @Override
    public void physicsTick(SubLevelPhysicsSystem system, double dt) {
        int n = points.size();
        if (n < 2) return;
        var g = DimensionPhysicsData.getGravity(system.getLevel());
        Vector3d first = pin(0), last = pin(1);
        for (int i = 0; i < n; i++) points.get(i).fma(dt * dt, g);
        for (int pass = 0; pass < 16; pass++) {
            if (first != null) points.getFirst().set(first);
            if (last != null) points.getLast().set(last);
            for (int i = 0; i + 1 < n; i++) {
                Vector3d a = points.get(i), b = points.get(i + 1);
                double rest = i == 0 ? firstSegmentExtension : segmentLength, length = a.distance(b);
                if (length < 1e-9) continue;
                double wa = i == 0 && first != null ? 0 : 1, wb = i + 2 == n && last != null ? 0 : 1;
                if (wa + wb == 0) continue;
                Vector3d fix = new Vector3d(b).sub(a).mul((length - rest) / length / (wa + wb));
                a.fma(wa, fix);
                b.fma(-wb, fix);
            }
        }
        if (first != null) points.getFirst().set(first);
        if (last != null) points.getLast().set(last);
    }
}
