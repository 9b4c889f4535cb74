/*
 * Runs at the start of Player.travel. If SandstormClient.travel reports that it moved the player,
 * vanilla movement for that call is cancelled.
 */
package com.welrelia.more_aero_links.mixin;

import com.welrelia.more_aero_links.client.SandstormClient;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class SandstormTravelMixin {
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void moreAeroLinks$sandstormTravel(Vec3 travelVector, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not declared as a Player
        // subtype.
        if (SandstormClient.travel((Player) (Object) this)) ci.cancel();
    }
}
