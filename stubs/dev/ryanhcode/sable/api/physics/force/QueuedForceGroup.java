// Stand-in for Sable's QueuedForceGroup: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics.force;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class QueuedForceGroup {
    private final ServerSubLevel subLevel;
    private final ForceGroup group;
    private final ForceTotal total = new ForceTotal();

    public QueuedForceGroup(ServerSubLevel subLevel, ForceGroup group) { this.subLevel = subLevel; this.group = group; }


    public ForceTotal getForceTotal() { return total; }

    // point in plot coordinates, force in the body frame
    public void applyAndRecordPointForce(Vector3dc point, Vector3dc force) {
        total.applyForce(force);
        total.applyTorque(new Vector3d(point).sub(subLevel.getMassTracker().getCenterOfMass()).cross(force));
    }
}
