// Stand-in for Sable's Pose3dc: only what More Aero Links calls.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4d;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3dc rotationPoint();

    Vector3dc scale();

    Vector3d transformPosition(Vector3d point);

    Vector3d transformPositionInverse(Vector3d point);

    Vec3 transformPosition(Vec3 point);

    Matrix4d bakeIntoMatrix(Matrix4d dest);
}
