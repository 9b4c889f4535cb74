/*
 * These client rendering hooks let WarpClient hide parts of the world while it draws. Each terrain
 * section layer draw is cancelled before it starts while WarpClient.hideExterior() is true. Each
 * block entity draw inside renderLevel goes through WarpClient.showBlockEntity, which decides for
 * each entity whether the dispatcher's render is called.
 */
package com.welrelia.more_aero_links.mixin;

import com.welrelia.more_aero_links.client.WarpClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class WarpTerrainMixin {
    @Inject(method = "renderSectionLayer", at = @At("HEAD"), cancellable = true)
    private void warp$terrain(RenderType renderType, double x, double y, double z, Matrix4f frustumMatrix,
            Matrix4f projectionMatrix, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole call, so no chunk geometry of this render type is
        // drawn for that frame.
        if (WarpClient.hideExterior()) ci.cancel();
    }

    @Redirect(method = "renderLevel", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/blockentity/BlockEntityRenderDispatcher;render(Lnet/minecraft/world/level/block/entity/BlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;)V"))
    private void warp$blockEntities(BlockEntityRenderDispatcher dispatcher, BlockEntity entity, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource) {
        // The redirect replaces every matching dispatcher render call in renderLevel, so skipping
        // the call here drops only that block entity. Shown entities get the original arguments
        // unchanged.
        if (WarpClient.showBlockEntity(entity)) dispatcher.render(entity, partialTick, poseStack, bufferSource);
    }
}
