// Stand-in for Sable's RigidBodyHandle: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

// The physics body of one sub-level: world position of its centre of mass, orientation, world velocities.
public class RigidBodyHandle {
    private final ServerSubLevel subLevel;
    public final Vector3d position = new Vector3d(), linearVelocity = new Vector3d(), angularVelocity = new Vector3d();
    public final Quaterniond orientation = new Quaterniond();
    private boolean valid = true;

    public RigidBodyHandle(ServerSubLevel subLevel) { this.subLevel = subLevel; }

    public ServerSubLevel getSubLevel() { return subLevel; }

    public boolean isValid() { return valid && !subLevel.isRemoved(); }

    public void invalidate() { valid = false; }

    public Vector3dc getLinearVelocity() { return linearVelocity; }

    public Vector3dc getAngularVelocity() { return angularVelocity; }

    private boolean dynamic() { return isValid() && !subLevel.getMassTracker().isInvalid(); }

    // body frame
    public void applyLinearImpulse(Vector3dc impulse) {
        if (dynamic()) linearVelocity.add(orientation.transform(new Vector3d(impulse)).div(subLevel.getMassTracker().getMass()));
    }

    // body frame
    public void applyAngularImpulse(Vector3dc impulse) {
        if (!dynamic()) return;
        Vector3d local = orientation.transformInverse(new Vector3d(angularVelocity));
        local.add(new Matrix3d(subLevel.getMassTracker().getInertiaTensor()).invert().transform(new Vector3d(impulse)));
        angularVelocity.set(orientation.transform(local));
    }

    public void integrate(double dt, Vector3dc gravity) {
        for (QueuedForceGroup group : subLevel.getQueuedForceGroups().values()) {
            var t = group.getForceTotal();
            applyLinearImpulse(new Vector3d(t.force).mul(dt).add(t.linearImpulse));
            applyAngularImpulse(new Vector3d(t.torque).mul(dt).add(t.torqueImpulse));
            t.clear();
        }
        if (!dynamic()) return;
        linearVelocity.fma(dt, gravity);
        position.fma(dt, linearVelocity);
        double speed = angularVelocity.length();
        if (speed > 0) orientation.premul(new Quaterniond().fromAxisAngleRad(angularVelocity.x / speed, angularVelocity.y / speed, angularVelocity.z / speed, speed * dt)).normalize();
    }
}
