/*
 * Draws the receiver mesh oriented by its FACING and ROLL block state and animated while POWERED,
 * then, when the crosshair is on this block, a camera-facing label above it showing the receiver's
 * key.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MachineOrientation;
import com.welrelia.more_aero_links.WitherReceiverBlock;
import com.welrelia.more_aero_links.WitherReceiverEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.BlockHitResult;

public final class WitherReceiverRenderer implements BlockEntityRenderer<WitherReceiverEntity> {
    public WitherReceiverRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(WitherReceiverEntity receiver, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // Rotation is applied about the block centre.
        pose.mulPose(MachineOrientation.rotation(
                receiver.getBlockState().getValue(WitherReceiverBlock.FACING),
                receiver.getBlockState().getValue(WitherReceiverBlock.ROLL)));
        // Recentres the unit block in x and y, but moves only 0.1625 in z, which sets where the
        // model sits along the rotated z axis.
        pose.translate(-0.5, -0.5, -0.1625);
        WitherModels.draw(false, pose, buffers, light, overlay,
                (receiver.getLevel().getGameTime() % 72000L + partial) / 20.0,
                receiver.getBlockState().getValue(WitherReceiverBlock.POWERED) ? 1 : 0);
        pose.popPose();

        var minecraft = Minecraft.getInstance();
        // Show the receiver's key above it while the player is looking at it.
        if (minecraft.hitResult instanceof BlockHitResult hit && hit.getBlockPos().equals(receiver.getBlockPos())) {
            pose.pushPose();
            pose.translate(0.5, 1.1, 0.5);
            // Turning by the camera orientation makes the label face the viewer from any angle.
            pose.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
            // Each font pixel becomes 0.02 of a block; the negative y flips the text upright,
            // since font y grows downward.
            pose.scale(0.02F, -0.02F, 0.02F);
            var text = "[ " + WitherScreen.keyName(receiver.key) + " ]";
            // The x start is minus half the text width, so the label is centred; it is drawn full
            // bright over a translucent dark background.
            minecraft.font.drawInBatch(text, -minecraft.font.width(text) / 2F, 0, 0xFFEEEEEE, false, pose.last().pose(),
                    buffers, Font.DisplayMode.NORMAL, 0xBB111820, LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
    }
}
