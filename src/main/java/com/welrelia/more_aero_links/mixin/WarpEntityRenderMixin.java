/*
 * Runs at the start of EntityRenderDispatcher.render. Whenever WarpClient.showEntity returns
 * false, the call is cancelled, so that entity is not drawn in that render call.
 */
package com.welrelia.more_aero_links.mixin;

import com.welrelia.more_aero_links.client.WarpClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public class WarpEntityRenderMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private <E extends Entity> void warp$passengers(E entity, double x, double y, double z, float rotation,
            float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        if (!WarpClient.showEntity(entity)) ci.cancel();
    }
}
