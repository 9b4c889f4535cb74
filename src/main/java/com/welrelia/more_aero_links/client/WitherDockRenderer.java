/*
 * Draws the controller model above a wither dock that has a controller, tilted and shrunk to sit
 * on the block and turned to its FACING direction.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.WitherDockBlock;
import com.welrelia.more_aero_links.WitherDockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public final class WitherDockRenderer implements BlockEntityRenderer<WitherDockEntity> {
    public WitherDockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(WitherDockEntity dock, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // Docks with no controller draw nothing.
        if (dock.controller.isEmpty()) {
            return;
        }
        pose.pushPose();
        pose.translate(0.5, 1.05, 0.5);
        // Read bottom up: recentre the unit block, scale to 0.7, tilt 67.5 degrees about X, turn
        // to the facing, then lift to 1.05 above the block base.
        pose.mulPose(Axis.YP.rotationDegrees(180 - dock.getBlockState().getValue(WitherDockBlock.FACING).toYRot()));
        pose.mulPose(Axis.XP.rotationDegrees(67.5F));
        pose.scale(0.7F, 0.7F, 0.7F);
        pose.translate(-0.5, -0.5, -0.5);
        WitherModels.draw(true, pose, buffers, light, overlay,
                (dock.getLevel().getGameTime() % 72000L + partial) / 20.0,
                dock.active ? 1 : 0);
        pose.popPose();
    }
}
