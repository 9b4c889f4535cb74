// Stand-in for Create's KineticBlockEntityVisual: only what More Aero Links calls.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntityVisual {
    public static float rotationOffset(BlockState state, Direction.Axis axis, Vec3i pos) {
        int x = axis == Direction.Axis.X ? 0 : pos.getX(), y = axis == Direction.Axis.Y ? 0 : pos.getY(), z = axis == Direction.Axis.Z ? 0 : pos.getZ();
        return Math.floorMod(x + y + z, 2) == 0 ? 22.5f : ICogWheel.isLargeCog(state) ? 11.25f : 0;
    }
}
