package com.welrelia.more_aero_links;

import java.util.Arrays;

import net.minecraft.core.Direction;

import org.joml.Vector3dc;

/** Stateful per-face signal solver with hysteresis so a steering face does not flicker between ticks. */
public final class AbyssAim {
    private final Direction[] steering = new Direction[3]; // active face keyed by Direction.Axis, for non-facing axes
    /**
     * Consecutive well-aligned ticks counted per axis while a face is latched, indexed the same
     * way as steering.
     */
    private final int[] settled = new int[3];

    /** Clears all retained steering state. */
    public void clear() {
        Arrays.fill(steering, null);
        Arrays.fill(settled, 0);
    }

    /**
     * Computes the six face signals. The facing axis never steers. Each other axis latches a face once
     * the target is far enough off-axis and releases it after two consecutive ticks of good alignment.
     */
    public int[] update(Vector3dc direction, Direction facing, double minAngle) {
        int[] signals = new int[6];
        // A zero-length or non-finite direction drops every latch and yields all zeros.
        if (!direction.isFinite() || direction.lengthSquared() < 1.0E-12D) {
            clear();
            return signals;
        }
        double forward = direction.x() * facing.getStepX()
                + direction.y() * facing.getStepY()
                + direction.z() * facing.getStepZ();
        if (forward <= 0.0D) {
            // Target is not in front: drop the latches and use the stateless signals directly.
            clear();
            for (Direction face : Direction.values()) {
                signals[face.ordinal()] = AbyssNavigation.signal(direction, facing, face);
            }
            return signals;
        }

        // Clamping keeps rounding just past plus or minus 1 from turning acos into NaN.
        double mainAngle = Math.toDegrees(Math.acos(Math.clamp(
                forward / direction.length(), -1.0D, 1.0D)));
        for (Direction.Axis axis : Direction.Axis.values()) {
            int slot = axis.ordinal();
            if (axis == facing.getAxis()) {
                steering[slot] = null;
                settled[slot] = 0;
                continue;
            }
            double value = axis == Direction.Axis.X ? direction.x()
                    : axis == Direction.Axis.Y ? direction.y() : direction.z();
            // Signed angle of this axis' component against the forward part; a value of 1 with
            // forward 1 gives 45 degrees.
            double angle = Math.toDegrees(Math.atan2(value, forward));
            Direction candidate = Direction.fromAxisAndDirection(axis,
                    value > 0.0D ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE);
            // A vanishing component or a sign flip releases the latch, so the opposite face can be
            // picked afresh.
            if (Math.abs(value) < 1.0E-9D || steering[slot] != null && steering[slot] != candidate) {
                steering[slot] = null;
                settled[slot] = 0;
            }

            // Start steering on this axis once both the overall and the per-axis angle are large enough.
            if (steering[slot] == null && mainAngle > minAngle
                    && Math.abs(angle) > minAngle * 0.5D) {
                steering[slot] = candidate;
                settled[slot] = 0;
            }
            if (steering[slot] != null) {
                if (Math.abs(angle) <= minAngle * 0.5D) {
                    // Release needs two consecutive ticks within half of minAngle; a single tick
                    // back outside resets the count.
                    if (++settled[slot] >= 2) {
                        steering[slot] = null;
                        settled[slot] = 0;
                    }
                } else {
                    settled[slot] = 0;
                }
            }
            // Only the latched face on each axis gets a signal, and its opposite stays 0.
            if (steering[slot] != null) {
                signals[steering[slot].ordinal()] = AbyssNavigation.signal(direction, facing,
                        steering[slot]);
            }
        }
        return signals;
    }
}
