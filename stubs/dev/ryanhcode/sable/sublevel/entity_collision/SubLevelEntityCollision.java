// Stand-in for Sable's SubLevelEntityCollision: only what More Aero Links calls.
package dev.ryanhcode.sable.sublevel.entity_collision;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.Vec3;

public final class SubLevelEntityCollision {
    public static class CollisionInfo {
        public Vec3 preDeltaMovement = Vec3.ZERO, inheritedMotion = Vec3.ZERO, motion = Vec3.ZERO;
        public boolean minorHorizontalCollision, verticalCollisionBelow, verticalCollision, subLevelHorizontalCollision, horizontalCollision;
        public List<Object> firstCollisions = new ArrayList<>();
    }

    private SubLevelEntityCollision() {}
}
