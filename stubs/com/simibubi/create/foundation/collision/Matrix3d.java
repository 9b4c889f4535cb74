// Stand-in for Create's collision Matrix3d: only what More Aero Links calls.
package com.simibubi.create.foundation.collision;

public class Matrix3d {
    public double m00 = 1, m01, m02, m10, m11 = 1, m12, m20, m21, m22 = 1;

    public Matrix3d asXRotation(float radians) {
        // Math.sin here, unlike Create's table-based Mth.sin, so values can differ slightly.
        double s = Math.sin(radians), c = Math.cos(radians);
        set(1, 0, 0, 0, c, -s, 0, s, c);
        return this;
    }

    public Matrix3d asYRotation(float radians) {
        double s = Math.sin(radians), c = Math.cos(radians);
        set(c, 0, s, 0, 1, 0, -s, 0, c);
        return this;
    }

    public Matrix3d asZRotation(float radians) {
        double s = Math.sin(radians), c = Math.cos(radians);
        set(c, -s, 0, s, c, 0, 0, 0, 1);
        return this;
    }

    public Matrix3d multiply(Matrix3d m) {
        set(m00 * m.m00 + m01 * m.m10 + m02 * m.m20, m00 * m.m01 + m01 * m.m11 + m02 * m.m21, m00 * m.m02 + m01 * m.m12 + m02 * m.m22,
                m10 * m.m00 + m11 * m.m10 + m12 * m.m20, m10 * m.m01 + m11 * m.m11 + m12 * m.m21, m10 * m.m02 + m11 * m.m12 + m12 * m.m22,
                m20 * m.m00 + m21 * m.m10 + m22 * m.m20, m20 * m.m01 + m21 * m.m11 + m22 * m.m21, m20 * m.m02 + m21 * m.m12 + m22 * m.m22);
        return this;
    }

    private void set(double a, double b, double c, double d, double e, double f, double g, double h, double i) {
        m00 = a; m01 = b; m02 = c; m10 = d; m11 = e; m12 = f; m20 = g; m21 = h; m22 = i;
    }
}
