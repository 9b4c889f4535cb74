/*
 * Maps an integer power clamped to 0–15 onto a fraction, a stress value and a normalised share. It
 * also builds a linear impulse that cancels gravity and an angular impulse that damps spin, both
 * scaled by an apportionment in 0..1.
 */
package com.welrelia.more_aero_links;

import org.joml.Matrix3dc;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Pure helpers for antigravity physics. */
public final class AntigravityRules {
    public static final float MAX_STRESS = 8192f;
    public static final double TILT_DAMPING = 2d;
    public static final double YAW_DAMPING = .35;

    private AntigravityRules() {}

    public static double fraction(int power) {
        // Power 12 gives 0.8, 20 gives 1.0 and -3 gives 0.
        return Math.clamp(power, 0, 15) / 15d;
    }

    public static float stress(int power) {
        // Power 15 gives 8192 and power 6 gives 3276.8.
        return (float) (MAX_STRESS * fraction(power));
    }

    public static double share(int power, double totalFraction) {
        // Shares are only scaled down when the total is above 1. Fractions 1.0 and 0.5 (total 1.5)
        // give about 0.667 and 0.333, while a total of 0.6 leaves each fraction unchanged.
        return fraction(power) / Math.max(1d, totalFraction);
    }

    public static Vector3d impulse(Quaterniondc sableRotation, Vector3dc gravity, double mass, double dt, double apportionment) {
        // Bad mass, time step or gravity yields a zero impulse instead of spreading NaN.
        if (!Double.isFinite(mass) || mass <= 0 || !Double.isFinite(dt) || dt <= 0 || !gravity.isFinite()) {
            return new Vector3d();
        }
        // Example with the identity rotation, mass 10, dt 0.05, gravity (0,-9.8,0) and full
        // apportionment: the result is (0, 4.9, 0), which cancels the momentum gravity adds over
        // dt.
        Vector3d local = sableRotation.transformInverse(new Vector3d(gravity)).mul(-mass * dt * Math.clamp(apportionment, 0, 1));
        return local.isFinite() ? local : new Vector3d();
    }

    public static Vector3d angularImpulse(Quaterniondc sableRotation, Matrix3dc inertia, Vector3dc localAngularVelocity, Vector3dc localUpright, double dt, double apportionment) {
        if (!Double.isFinite(dt) || dt <= 0 || !Double.isFinite(apportionment) || apportionment <= 0 || !localAngularVelocity.isFinite() || !localUpright.isFinite()) {return new Vector3d();}
        Vector3d upright = new Vector3d(localUpright);
        // A near-zero upright falls back to +Y so normalize never divides by zero.
        if (upright.lengthSquared() > 1e-12) upright.normalize();
        else upright.set(0, 1, 0);
        Vector3d angular = new Vector3d(localAngularVelocity);
        Vector3d alongSpin = new Vector3d(upright).mul(angular.dot(upright));
        // Spin about the upright and tilt are damped separately. expm1(-k·dt) is the negative
        // fraction removed by exponential decay: over dt 0.05 that is about -0.0952 for tilt (k 2)
        // and about -0.0174 for yaw (k 0.35).
        Vector3d retained = new Vector3d(localAngularVelocity)
                .sub(alongSpin).mul(Math.expm1(-TILT_DAMPING * dt)).fma(Math.expm1(-YAW_DAMPING * dt), alongSpin)
                .mul(Math.clamp(apportionment, 0, 1));
        // The velocity change is rotated by the inverse rotation, then multiplied by inertia to
        // turn it into an angular impulse.
        Vector3d impulse = inertia.transform(sableRotation.transformInverse(retained));
        return impulse.isFinite() ? impulse : new Vector3d();
    }
}
