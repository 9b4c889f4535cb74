/*
 * Every constraint that the physics pipeline's addConstraint creates is passed, with its two
 * bodies and the pipeline's level, to WarpConstraints.added.
 */
package com.welrelia.more_aero_links.mixin;

import com.welrelia.more_aero_links.WarpConstraints;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PhysicsPipeline.class, remap = false)
public class WarpConstraintAddMixin {
    /**
     * Injecting at RETURN means the constraint already exists, so cir holds the handle the call
     * produced.
     */
    @Inject(method = "addConstraint", at = @At("RETURN"))
    private void warp$record(PhysicsPipelineBody bodyA, PhysicsPipelineBody bodyB, Vector3dc anchorA, Vector3dc anchorB,
            CallbackInfoReturnable<PhysicsConstraintHandle> cir) {
        // The double cast through Object lets the mixin class reach the target PhysicsPipeline
        // instance and call getLevel on it.
        WarpConstraints.added(((PhysicsPipeline) (Object) this).getLevel(), bodyA, bodyB, cir.getReturnValue());
    }
}
