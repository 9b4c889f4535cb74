/*
 * Mixin accessors that expose ClientSubLevel's render pose and its latest networked linear and
 * angular velocity.
 */
package com.welrelia.more_aero_links.mixin;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ClientSubLevel.class, remap = false)
public interface WarpClientBodyAccess {
    @Accessor("renderPose")
    Pose3d warp$renderPose();

    @Accessor("latestNetworkedVelocity")
    Vector3d warp$velocity();

    @Accessor("latestNetworkedAngularVelocity")
    Vector3d warp$angular();
}
