// Stand-in for Create's ValueBoxTransform: only what More Aero Links calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class ValueBoxTransform {
    public abstract Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state);

    public abstract void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms);

    public static abstract class Sided extends ValueBoxTransform {
        protected Direction direction = Direction.UP;

        public Sided fromSide(Direction direction) {
            this.direction = direction;
            return this;
        }

        protected abstract Vec3 getSouthLocation();

        protected boolean isSideActive(BlockState state, Direction direction) { return true; }

        @Override
        public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
            Vec3 v = getSouthLocation().subtract(.5, .5, .5);
            double x = v.x, y = v.y, z = v.z;
            if (direction.getAxis() == Direction.Axis.Y) {
                double s = direction == Direction.UP ? 1 : -1;
                return new Vec3(x + .5, s * z + .5, -s * y + .5);
            }
            double a = Math.atan2(direction.getStepX(), direction.getStepZ()), c = Math.cos(a), s = Math.sin(a);
            return new Vec3(x * c + z * s + .5, y + .5, -x * s + z * c + .5);
        }

        /**
         * Empty here; Create's Sided turns the pose stack to face the chosen side.
         */
        @Override
        public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {}
    }
}
