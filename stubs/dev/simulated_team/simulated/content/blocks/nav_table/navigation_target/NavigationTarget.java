// Stand-in for Simulated's NavigationTarget: only what More Aero Links calls.
package dev.simulated_team.simulated.content.blocks.nav_table.navigation_target;

import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;

public interface NavigationTarget {
    // pos projected onto the plane through the origin with the given normal
    static Vec3 getPlaneProjectedPos(Vec3 pos, Vec3i normal) {
        Vec3 n = new Vec3(normal.getX(), normal.getY(), normal.getZ());
        double len = n.lengthSqr();
        return len == 0 ? pos : pos.subtract(n.scale(pos.dot(n) / len));
    }
}
