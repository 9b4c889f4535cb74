// Stand-in for Create's KineticBlockEntityRenderer: only what More Aero Links calls.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class KineticBlockEntityRenderer {
    public static float getAngleForBe(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        // Whole game ticks only; Create uses render time, which adds the partial tick.
        float time = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
        float offset = getRotationOffsetForPosition(be, pos, axis);
        return ((time * be.getSpeed() * 3f / 10 + offset) % 360) / 180 * (float) Math.PI;
    }

    public static float getRotationOffsetForPosition(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        return KineticBlockEntityVisual.rotationOffset(be.getBlockState(), axis, pos) + be.getRotationAngleOffset(axis);
    }
}
