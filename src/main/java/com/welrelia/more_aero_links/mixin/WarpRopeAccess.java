/*
 * Mixin accessor that exposes the private list of points held by a RopePhysicsObject.
 */
package com.welrelia.more_aero_links.mixin;

import dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject;

import it.unimi.dsi.fastutil.objects.ObjectList;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RopePhysicsObject.class, remap = false)
public interface WarpRopeAccess {
    @Accessor("points")
    ObjectList<Vector3d> warp$points();
}
