// Stand-in for Mojang's Axis: only what More Aero Links calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis XN = r -> new Quaternionf().rotationX(-r), XP = r -> new Quaternionf().rotationX(r);
    Axis YN = r -> new Quaternionf().rotationY(-r), YP = r -> new Quaternionf().rotationY(r);
    Axis ZN = r -> new Quaternionf().rotationZ(-r), ZP = r -> new Quaternionf().rotationZ(r);

    Quaternionf rotation(float radians);
    default Quaternionf rotationDegrees(float degrees) { return rotation(degrees * (float) (Math.PI / 180)); }
    static Axis of(Vector3f axis) { return r -> new Quaternionf().rotationAxis(r, axis); }
}
