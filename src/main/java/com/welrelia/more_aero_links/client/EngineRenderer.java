/*
 * Draws the engine's moving parts each frame: two pistons that bob out of phase and a rear rotor.
 * The whole pose is turned about the block centre by EngineOrientation.rotation(facing), so the
 * parts are positioned in one fixed local frame. In ponder scenes the rotor follows the engine's
 * own animation angle; in a real world it uses Create's kinetic angle so it lines up with attached
 * shafts.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.BehemothEngineBlock;
import com.welrelia.more_aero_links.BehemothEngineEntity;
import com.welrelia.more_aero_links.EngineOrientation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

public final class EngineRenderer implements BlockEntityRenderer<BehemothEngineEntity> {
    public EngineRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(BehemothEngineEntity entity, float partialTick, PoseStack stack,
            MultiBufferSource source, int light, int overlay) {
        // Blends the previous and current tick angles by partialTick so the motion stays smooth
        // between ticks.
        float animation = Mth.lerp(partialTick, entity.previousAngle, entity.angle);
        Direction facing = entity.getBlockState().getValue(BehemothEngineBlock.FACING);
        // A virtual (ponder) engine has no kinetic network state, so its own animation angle is
        // used directly. Otherwise Create's shaft angle is converted to degrees, adjusted for
        // facing and negated.
        float rotor = entity.isVirtual()
                ? animation
                : -KineticBlockEntity.convertToDirection(
                        KineticBlockEntityRenderer.getAngleForBe(entity, entity.getBlockPos(), facing.getAxis())
                                * Mth.RAD_TO_DEG,
                        facing);
        stack.pushPose();
        stack.translate(.5, .5, .5);
        stack.mulPose(EngineOrientation.rotation(facing));
        stack.translate(-.5, -.5, -.5);
        for (String part : List.of("piston_left", "piston_right", "rear_rotor")) {
            stack.pushPose();
            if (part.equals("rear_rotor")) {
                // The rotor spins about the local Z axis through a pivot 14.3/16 of a block toward
                // the rear, the end that holds the output shaft.
                stack.translate(.5, .5, 14.3 / 16.0);
                stack.mulPose(Axis.ZP.rotationDegrees(rotor));
                stack.translate(-.5, -.5, -14.3 / 16.0);
            } else
                stack.translate(0, .7 / 16.0 * Math.sin(Math.toRadians(animation)
                        + (part.equals("piston_right") ? Math.PI : 0)), 0);
            Minecraft client = Minecraft.getInstance();
            // The baked model is looked up by part name for every part each frame and drawn with
            // the cutout render type and untinted colour.
            BakedModel model = client.getModelManager().getModel(EngineClient.part(part));
            client.getBlockRenderer().getModelRenderer().renderModel(
                    stack.last(), source.getBuffer(RenderType.cutout()), entity.getBlockState(), model,
                    1f, 1f, 1f, light, overlay);
            stack.popPose();
        }
        stack.popPose();
    }
}
