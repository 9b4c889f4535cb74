// Stand-in for Sable's ForceTotal: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics.force;

import org.joml.Vector3d;
import org.joml.Vector3dc;

// Accumulated in the body's local frame until the next physics step applies and clears it.
public class ForceTotal {
    public final Vector3d linearImpulse = new Vector3d(), torqueImpulse = new Vector3d(), force = new Vector3d(), torque = new Vector3d();

    public void applyLinearImpulse(Vector3dc impulse) { linearImpulse.add(impulse); }

    public void applyTorqueImpulse(Vector3dc impulse) { torqueImpulse.add(impulse); }

    public void applyForce(Vector3dc f) { force.add(f); }

    public void applyTorque(Vector3dc t) { torque.add(t); }

    public void clear() { linearImpulse.zero(); torqueImpulse.zero(); force.zero(); torque.zero(); }
}
