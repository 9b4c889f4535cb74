// Stand-in for Simulated's SimMathUtils: only what More Aero Links calls.
package dev.simulated_team.simulated.util;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

public final class SimMathUtils {
    // Turns v by the inverse of q: a world offset into the frame that q carries to the world.
    public static Vec3 rotateQuat(Vec3 v, Quaterniondc q) {
        Vector3d r = q.transformInverse(new Vector3d(v.x, v.y, v.z));
        return new Vec3(r.x, r.y, r.z);
    }

    private SimMathUtils() {}
}
