/*
 * Clears the motion state of a sublevel body or of an entity, so neither keeps velocity, fall
 * distance or collision data it had before these calls.
 */
package com.welrelia.more_aero_links;

import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class WarpMotion {
    /**
     * Zeroes linear and angular velocity and then refreshes the global bounds before
     * updateLastPose. The order means the bounds and last pose are taken with the body already at
     * rest.
     */
    public static void resetBody(ServerSubLevel sublevel) {
        sublevel.latestLinearVelocity.zero();
        sublevel.latestAngularVelocity.zero();
        sublevel.forceUpdateGlobalBounds();
        sublevel.updateLastPose();
    }

    /**
     * Clears vanilla motion and fall distance. hurtMarked makes the server send the entity's
     * now-zero velocity to its client. setOldPosNoMovement comes from the sublevel library and is
     * applied to the entity.
     */
    public static void resetEntity(Entity entity) {
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0F;
        entity.hurtMarked = true;
        EntitySubLevelUtil.setOldPosNoMovement(entity);
        // Only entities carrying the sublevel collision extension with a CollisionInfo get this
        // step. Their inherited motion and collision flags are cleared so the next tick does not
        // reuse them.
        if (entity instanceof EntityMovementExtension extension && extension.sable$getCollisionInfo() instanceof SubLevelEntityCollision.CollisionInfo info) {
            info.preDeltaMovement = Vec3.ZERO;
            info.inheritedMotion = Vec3.ZERO;
            info.motion = Vec3.ZERO;
            info.minorHorizontalCollision = false;
            info.verticalCollisionBelow = false;
            info.verticalCollision = false;
            info.subLevelHorizontalCollision = false;
            info.horizontalCollision = false;

            // firstCollisions may be null, so it is cleared only when present.
            if (info.firstCollisions != null) info.firstCollisions.clear();
        }
    }
}
