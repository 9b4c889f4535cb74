package com.welrelia.more_aero_links;

import net.minecraft.core.Direction;

import org.joml.Vector3dc;

/** Projects one 3D world direction into the chosen output face and clamps Redstone's range to 0-15. */
public final class AbyssNavigation {
    private AbyssNavigation() {}

    /**
     * @return Redstone signal: 0 when the output lies on the facing axis or the direction has no
     * component toward it, otherwise one level per 6 degrees away from the facing, clamped to 1-15
     */
    public static int signal(Vector3dc direction, Direction facing, Direction output) {
        if (output.getAxis() == facing.getAxis() || !direction.isFinite()
                || direction.lengthSquared() < 1.0E-12D)
            return 0;
        double dot = direction.x() * facing.getStepX() + direction.y() * facing.getStepY()
                + direction.z() * facing.getStepZ();
        double orthogonal = direction.x() * output.getStepX()
                + direction.y() * output.getStepY()
                + direction.z() * output.getStepZ();
        // Squared sideways length, valid because the facing steps form a unit vector.
        double lateral = direction.lengthSquared() - dot * dot;
        if (dot < 0.0D && lateral < 1.0E-10D) {
            // Directly behind there is no sideways component, so a fixed side face gets full power.
            Direction axialEdge = facing.getAxis() == Direction.Axis.X
                    ? Direction.NORTH : Direction.EAST;
            // NORTH for an X facing and EAST otherwise; both lie off the facing axis.
            return output == axialEdge ? 15 : 0;
        }
        if (orthogonal <= 1.0E-8D) return 0;
        double angle = Math.atan2(orthogonal, dot);
        // angle * 30 / PI is degrees divided by 6, so 45 degrees gives 7.5, which rounds to 8.
        // Angles past 90 degrees clamp to 15, and tiny angles clamp up to 1.
        long strength = Math.round(angle * 30.0D / Math.PI);
        return Math.clamp(strength, 1, 15);
    }
}
