/*
 * Runs after the Rapier constraint handle's remove method returns and passes the handle object
 * itself to WarpConstraints.removed. The target is named by its class string.
 */
package com.welrelia.more_aero_links.mixin;

import com.welrelia.more_aero_links.WarpConstraints;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.ryanhcode.sable.physics.impl.rapier.constraint.RapierConstraintHandle", remap = false)
public class WarpConstraintRemoveMixin {
    @Inject(method = "remove", at = @At("RETURN"))
    private void warp$forget(CallbackInfo ci) {
        WarpConstraints.removed(this);
    }
}
