// Stand-in for Minecraft's PoseStack: only what More Aero Links calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1);
            return;
        }
        float c = (float) (1 / Math.cbrt(1 / (x * y * z)));
        p.normal.scale(c / x, c / y, c / z);
    }

    public void mulPose(Quaternionf q) {
        Pose p = last();
        p.pose.rotate(q);
        p.normal.rotate(q);
    }

    public void mulPose(Matrix4f m) {
        Pose p = last();
        p.pose.mul(m);
        p.normal.mul(new Matrix3f(m).invert().transpose());
    }

    public void pushPose() {
        Pose p = last();
        poses.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void popPose() { poses.removeLast(); }
    public Pose last() { return poses.getLast(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public Vector3f transformNormal(float x, float y, float z, Vector3f out) { return normal.transform(x, y, z, out).normalize(); }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }
}
