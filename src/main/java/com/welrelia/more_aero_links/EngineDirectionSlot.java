/*
 * Places the engine's value box from a point given in sixteenths of a block, rotated about the
 * block center by the engine's facing. rotate applies the same facing rotation, then tips the box
 * 90° about X and moves it 0.1 along the rotated axis.
 */
package com.welrelia.more_aero_links;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Value box on the engine, rotated with the block's facing. */
public final class EngineDirectionSlot extends ValueBoxTransform {
    @Override public Vec3 getLocalOffset(LevelAccessor world, BlockPos pos, BlockState state) {
        var face = state.getValue(BehemothEngineBlock.FACING);
        return EngineOrientation.rotateCentered(VecHelper.voxelSpace(8d, 13.5d, 7.4d), face);
    }

    @Override public void rotate(LevelAccessor world, BlockPos pos, BlockState state, PoseStack pose) {
        var face = state.getValue(BehemothEngineBlock.FACING);
        pose.mulPose(EngineOrientation.rotation(face));
        pose.mulPose(Axis.XP.rotationDegrees(90f));
        // The pose applies operations in order, so this shift moves along the already rotated
        // axes.
        pose.translate(0d, .1d, 0d);
    }
}
