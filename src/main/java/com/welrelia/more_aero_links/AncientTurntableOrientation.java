/*
 * Turns an ancient turntable's MOUNT and FACING block-state properties into a rotation, then
 * derives from it an anchor position, new block states and render, motion and collision matrices.
 * rotation() is the base frame that right(), oriented(), baseMatrix(), platformMatrix() and
 * motionMatrix() all build on, so changing it moves all of them together. oriented() works
 * backwards from a wanted right-hand direction by trying facings until right() matches.
 * inverseCollisionMatrix() is separate: it splits any orientation into X, Y and Z angles for
 * Create's collision matrix.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.collision.Matrix3d;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Mount-frame math for the ancient turntable. */
public final class AncientTurntableOrientation {
    private AncientTurntableOrientation() {}

    public static Direction normal(BlockState state) {return state.getValue(AncientTurntableBlock.MOUNT);}

    /**
     * Starts from the rotation that carries +Y onto the mount normal, then yaws about local Y by
     * FACING's yaw minus 180 degrees. NORTH (yaw 180) adds no yaw and SOUTH (yaw 0) adds -180
     * degrees.
     */
    public static Quaternionf rotation(BlockState state) {
        return new Quaternionf(normal(state).getRotation())
                .rotateY((state.getValue(AncientTurntableBlock.FACING).toYRot() - 180F) * Mth.PI / 180F).normalize();
    }

    public static Direction right(BlockState state) {
        // Rotates local +X into the frame and snaps it to the nearest axis, so float error in the
        // rotation cannot change the result.
        Vector3f right = new Vector3f(1F, 0F, 0F).rotate(rotation(state));
        return Direction.getNearest(right.x, right.y, right.z);
    }

    public static BlockPos anchor(BlockState state, BlockPos position, int height) {
        // Height 0 gives the turntable's own position, and each extra unit is one block further
        // along the mount normal.
        return position.relative(normal(state), height);
    }

    public static Vec3 entityPosition(BlockState state, BlockPos position, int height) {
        // The half-block offsets are always in world X and Z, whatever the mount normal is.
        return Vec3.atLowerCornerOf(anchor(state, position, height)).add(.5, 0, .5);
    }

    public static BlockState mounted(BlockState state, Direction normal) {
        // AXIS is kept equal to MOUNT's axis so the two properties never disagree.
        return state.setValue(AncientTurntableBlock.MOUNT, normal)
                .setValue(AncientTurntableBlock.AXIS, normal.getAxis());
    }

    public static BlockState oriented(BlockState state, Direction normal, Direction right) {
        // The first of the four horizontal facings whose rotated +X matches the right direction
        // wins. The right direction must be perpendicular to the normal, because rotated +X is
        // always at right angles to the normal, so right == ±normal always throws.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            BlockState candidate = mounted(state, normal).setValue(AncientTurntableBlock.FACING, facing);
            if (right(candidate) == right) return candidate;
        }
        throw new IllegalArgumentException("Invalid mounted frame");
    }

    /** Model matrix: local -Y base -> mount frame. */
    public static Matrix4f baseMatrix(BlockState state) {
        // Read right to left for a vertex: it is lowered half a block, rotated about the origin,
        // then moved to the block centre, so the model's local point (0, .5, 0) is the pivot.
        return new Matrix4f().translate(.5F, .5F, .5F).rotate(rotation(state)).translate(0, -.5F, 0);
    }

    /** Model matrix for the platform's yaw and tilt. */
    public static Matrix4f platformMatrix(BlockState state, float rotation, float tilt) {
        return baseMatrix(state)
                .rotateY(-rotation * Mth.PI / 180F)
                .translate(0, 0.9375F + AncientTurntableEntity.lift(tilt), 0)
                .rotateX(tilt * Mth.PI / 180F)
                .translate(0, -0.9375F, 0);
    }

    /** Block-space matrix for the platform's yaw and tilt, expressed around the block centre. */
    public static Matrix4d motionMatrix(BlockState state, float rotation, float tilt) {
        // This is the platformMatrix chain in doubles, wrapped in the frame and its conjugate so
        // block-space points map to block-space points. Its pivot is 0.4375 because this origin is
        // the block centre: 0.9375 - 0.5. With zero rotation, tilt and lift the frame cancels out
        // and the matrix is the identity.
        Quaterniond frame = new Quaterniond(rotation(state)).normalize();
        return new Matrix4d()
                .translate(.5, .5, .5).rotate(frame).rotateY(-rotation * Math.PI / 180D)
                .translate(0, 0.4375 + AncientTurntableEntity.lift(tilt), 0)
                .rotateX(tilt * Math.PI / 180D).translate(0, -0.4375, 0)
                .rotate(new Quaterniond(frame).conjugate()).translate(-.5, -.5, -.5);
    }

    /** Decomposes the inverse rotation into X, then Y, then Z collision rotations. */
    public static Matrix3d inverseCollisionMatrix(Quaterniondc orientation) {
        // The conjugate of the normalised quaternion is the inverse rotation.
        org.joml.Matrix3d matrix = new org.joml.Matrix3d().rotation(new Quaterniond(orientation).normalize().conjugate());
        // The value is clamped so rounding just past ±1 cannot make asin return NaN.
        double sinY = Math.max(-1, Math.min(1, matrix.m20));
        double y = Math.asin(sinY);
        double x;
        double z;
        // Near ±90 degrees of Y, X and Z turn about the same axis and cannot be separated. Y is
        // snapped to the exact pole, all the remaining turn goes to X, and Z is set to 0.
        if (1 - Math.abs(sinY) < 1e-7) {
            y = Math.copySign(Math.PI / 2, sinY);
            x = Math.atan2(matrix.m12, matrix.m11);
            z = 0;
        } else {
            x = Math.atan2(-matrix.m21, matrix.m22);
            z = Math.atan2(-matrix.m10, matrix.m00);
        }
        // The angles are cast to float and composed as X·Y·Z in Create's matrix type.
        return new Matrix3d()
                .asXRotation((float) x)
                .multiply(new Matrix3d().asYRotation((float) y))
                .multiply(new Matrix3d().asZRotation((float) z));
    }
}
