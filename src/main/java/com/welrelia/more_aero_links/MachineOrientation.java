/*
 * Builds a rotation from three columns: right, up and front, with front opposite the facing. Up is
 * world Y for horizontal faces. For up and down faces, up is the horizontal direction that
 * from2DDataValue picks for attachmentTurns.
 */
package com.welrelia.more_aero_links;

import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Orientation for one-block machines facing a direction. */
public final class MachineOrientation {
    public static Quaternionf rotation(Direction face) { return rotation(face, 0); }

    public static Quaternionf rotation(Direction face, int attachmentTurns) {
        var front = new Vector3f(-face.getStepX(), -face.getStepY(), -face.getStepZ());
        var attachment = Direction.from2DDataValue(attachmentTurns);
        var up = face.getAxis() == Direction.Axis.Y
                ? new Vector3f(attachment.getStepX(), 0f, attachment.getStepZ())
                : new Vector3f(0f, 1f, 0f);
        // right = up × front. For example, facing north gives front (0,0,1), up (0,1,0) and right
        // (1,0,0).
        var right = new Vector3f(up).cross(front).normalize();
        return new Quaternionf().setFromNormalized(new Matrix3f(right, up, front));
    }
}
