/*
 * Hooks Create's RotationPropagator.getRotationSpeedModifier at its start. When either side of a
 * link is an AncientTurntableEntity or its Drive, the speed ratio comes from
 * AncientTurntableEntity.rotationModifier and Create's own calculation is skipped.
 */
package com.welrelia.more_aero_links.mixin;

import com.welrelia.more_aero_links.AncientTurntableEntity;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RotationPropagator.class)
public abstract class AncientTurntableRotationMixin {
    @Inject(method = "getRotationSpeedModifier", at = @At("HEAD"), cancellable = true, remap = false)
    private static void more_aero_links$turntableInterfaces(KineticBlockEntity from, KineticBlockEntity to,
            CallbackInfoReturnable<Float> cir) {
        // Links without a turntable on either side fall through to Create's normal logic
        // untouched.
        if (from instanceof AncientTurntableEntity || to instanceof AncientTurntableEntity
                || from instanceof AncientTurntableEntity.Drive || to instanceof AncientTurntableEntity.Drive) {
            cir.setReturnValue(AncientTurntableEntity.rotationModifier(from, to));
        }
    }
}
