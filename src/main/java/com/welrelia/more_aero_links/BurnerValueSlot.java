/*
 * Places the burner's value box at a fixed point, the block's horizontal center 0.72 of a block
 * up, then turns it 90° about the X axis. Neither method reads the level, position or state, so
 * every burner gets the same placement.
 */
package com.welrelia.more_aero_links;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Value box laid flat on the burner, facing up. */
public final class BurnerValueSlot extends ValueBoxTransform {
    @Override public Vec3 getLocalOffset(LevelAccessor level, BlockPos block, BlockState state) {
        return new Vec3(0.5d, 0.72d, 0.5d);
    }

    @Override public void rotate(LevelAccessor level, BlockPos block, BlockState state, PoseStack pose) {
        pose.mulPose(Axis.XP.rotationDegrees(90f));
    }
}
