// Stand-in for Sable's Pose3d: only what More Aero Links calls.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

// world = orientation * ((local - rotationPoint) * scale) + position
public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d(), rotationPoint = new Vector3d(), scale = new Vector3d(1);
    private final Quaterniond orientation = new Quaterniond();

    public Pose3d() {}

    public Pose3d(Pose3dc other) { set(other); }

    @Override public Vector3d position() { return position; }

    @Override public Quaterniond orientation() { return orientation; }

    @Override public Vector3d rotationPoint() { return rotationPoint; }

    @Override public Vector3d scale() { return scale; }

    public Pose3d set(Pose3dc o) {
        position.set(o.position()); orientation.set(o.orientation()); rotationPoint.set(o.rotationPoint()); scale.set(o.scale());
        return this;
    }

    public Pose3d lerp(Pose3dc from, Pose3dc to, double t) {
        from.position().lerp(to.position(), t, position);
        from.orientation().slerp(to.orientation(), t, orientation);
        from.rotationPoint().lerp(to.rotationPoint(), t, rotationPoint);
        from.scale().lerp(to.scale(), t, scale);
        return this;
    }

    @Override public Vector3d transformPosition(Vector3d p) {
        return orientation.transform(p.sub(rotationPoint).mul(scale)).add(position);
    }

    @Override public Vector3d transformPositionInverse(Vector3d p) {
        return orientation.transformInverse(p.sub(position)).div(scale).add(rotationPoint);
    }

    @Override public Vec3 transformPosition(Vec3 p) {
        Vector3d v = transformPosition(new Vector3d(p.x, p.y, p.z));
        return new Vec3(v.x, v.y, v.z);
    }

    @Override public Matrix4d bakeIntoMatrix(Matrix4d dest) {
        return dest.translate(position).rotate(orientation).scale(scale).translate(-rotationPoint.x, -rotationPoint.y, -rotationPoint.z);
    }
}
