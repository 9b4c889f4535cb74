/*
 * Block-entity renderer for the ancient turntable. It rotates the model to the block's orientation
 * and works out the shaft and pitch-input angles from Create's kinetic rendering of the two
 * drives. It then draws any mounted contraption, which the contraption renderer skips in the
 * normal entity pass, inside AncientTurntableContraptionRenderer.attached.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AncientTurntableContraption;
import com.welrelia.more_aero_links.AncientTurntableEntity;
import com.welrelia.more_aero_links.AncientTurntableOrientation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityVisual;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public final class AncientTurntableRenderer implements BlockEntityRenderer<AncientTurntableEntity> {
    public AncientTurntableRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(AncientTurntableEntity turntable, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int light, int overlay) {
        poseStack.pushPose();
        var state = turntable.getBlockState();
        Direction normal = AncientTurntableOrientation.normal(state);
        Direction.Axis axis = normal.getAxis();
        // After rotating about the block centre, moving down half a block puts the model's base at
        // the face its normal points away from.
        poseStack.translate(0.5, 0.5, 0.5);
        poseStack.mulPose(AncientTurntableOrientation.rotation(state));
        poseStack.translate(0, -0.5, 0);
        // Uses Create's drive angle in degrees, minus its per-position offset, plus the offset
        // Create's shaft visual applies for a shaft on this axis here.
        float yawRotation = KineticBlockEntityRenderer.getAngleForBe(turntable.yawDrive, turntable.getBlockPos(), axis)
            * 180f / (float) Math.PI
            - KineticBlockEntityRenderer.getRotationOffsetForPosition(turntable.yawDrive, turntable.getBlockPos(), axis)
            + KineticBlockEntityVisual.rotationOffset(AllBlocks.SHAFT.getDefaultState()
                .setValue(BlockStateProperties.AXIS, axis), axis, turntable.getBlockPos());
        float pitchRotation = KineticBlockEntityRenderer.getAngleForBe(turntable.pitchDrive, turntable.getBlockPos(), axis)
            * 180f / (float) Math.PI;
        // Both angles are negated when the normal points along a negative axis.
        int sign = normal.getAxisDirection().getStep();
        AncientTurntableModels.draw(poseStack, buffer, light, overlay,
            turntable.yaw(partialTick), turntable.pitch(partialTick), yawRotation * sign, pitchRotation * sign);
        poseStack.popPose();

        // The contraption is drawn outside the model's rotated pose. Its offset is taken relative
        // to BlockPos.ZERO because this pose stack already starts at the block's corner.
        AncientTurntableContraption contraption = turntable.mounted();
        if (contraption != null && contraption.isAliveOrStale() && contraption.isReadyForRender()) {
            poseStack.pushPose();
            Vec3 offset = AncientTurntableOrientation.entityPosition(state, BlockPos.ZERO, contraption.mountOffset);
            poseStack.translate(offset.x, offset.y, offset.z);
            AncientTurntableContraptionRenderer.attached(() -> Minecraft.getInstance().getEntityRenderDispatcher()
                .getRenderer(contraption).render(contraption, 0, partialTick, poseStack, buffer, light));
            poseStack.popPose();
        }
    }

    @Override
    public boolean shouldRenderOffScreen(AncientTurntableEntity entity) {
        // Keeps the turntable and its mounted contraption drawn even when the block is outside the
        // view frustum.
        return true;
    }
}
