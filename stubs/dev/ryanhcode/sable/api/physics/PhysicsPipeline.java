// Stand-in for Sable's PhysicsPipeline: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.physics.impl.rapier.constraint.RapierConstraintHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class PhysicsPipeline {
    private final ServerLevel level;
    private final Map<ServerSubLevel, RigidBodyHandle> bodies = new LinkedHashMap<>();
    private final List<RapierConstraintHandle> constraints = new ArrayList<>();

    public PhysicsPipeline(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    public RigidBodyHandle add(ServerSubLevel subLevel) {
        RigidBodyHandle handle = new RigidBodyHandle(subLevel);
        handle.position.set(subLevel.logicalPose().position());
        handle.orientation.set(subLevel.logicalPose().orientation());
        bodies.put(subLevel, handle);
        return handle;
    }

    public void remove(ServerSubLevel subLevel) {
        RigidBodyHandle handle = bodies.remove(subLevel);
        if (handle != null) handle.invalidate();
        for (RapierConstraintHandle c : List.copyOf(constraints)) if (c.getBodyA() == subLevel || c.getBodyB() == subLevel) c.remove();
    }

    public RigidBodyHandle getHandle(ServerSubLevel subLevel) { return bodies.get(subLevel); }

    public void teleport(ServerSubLevel subLevel, Vector3dc position, Quaterniondc orientation) {
        RigidBodyHandle handle = bodies.get(subLevel);
        if (handle == null) throw new IllegalStateException("Sub-level has no physics body");
        handle.position.set(position);
        handle.orientation.set(orientation);
    }

    public void resetVelocity(ServerSubLevel subLevel) {
        RigidBodyHandle handle = bodies.get(subLevel);
        if (handle != null) { handle.linearVelocity.zero(); handle.angularVelocity.zero(); }
    }

    // Joint creation (point joint); anchors in each body's plot coordinates, world coordinates for other bodies.
    public PhysicsConstraintHandle addConstraint(PhysicsPipelineBody bodyA, PhysicsPipelineBody bodyB, Vector3dc anchorA, Vector3dc anchorB) {
        RapierConstraintHandle handle = new RapierConstraintHandle(this, bodyA, bodyB, anchorA, anchorB);
        constraints.add(handle);
        return handle;
    }

    public void removeConstraint(RapierConstraintHandle handle) { constraints.remove(handle); }

    /**
     * Bodies here move only under gravity and queued forces, and joints are corrected by position
     * alone; nothing collides with terrain or other bodies in this stub, unlike Sable, whose
     * Rapier-backed simulation also resolves those contacts.
     */
    public void step(double dt, Vector3dc gravity) {
        for (RigidBodyHandle handle : bodies.values()) handle.integrate(dt, gravity);
        for (RapierConstraintHandle c : constraints) solve(c);
    }

    private RigidBodyHandle dynamic(PhysicsPipelineBody body) {
        RigidBodyHandle h = body instanceof ServerSubLevel s ? bodies.get(s) : null;
        return h != null && h.isValid() && !h.getSubLevel().getMassTracker().isInvalid() ? h : null;
    }

    private Vector3d world(PhysicsPipelineBody body, Vector3dc anchor) {
        RigidBodyHandle h = body instanceof ServerSubLevel s ? bodies.get(s) : null;
        if (h == null) return new Vector3d(anchor);
        Vector3d local = new Vector3d(anchor).sub(h.getSubLevel().logicalPose().rotationPoint());
        return h.orientation.transform(local).add(h.position);
    }

    private void solve(RapierConstraintHandle c) {
        RigidBodyHandle a = dynamic(c.getBodyA()), b = dynamic(c.getBodyB());
        double ia = a == null ? 0 : 1 / a.getSubLevel().getMassTracker().getMass(), ib = b == null ? 0 : 1 / b.getSubLevel().getMassTracker().getMass();
        if (ia + ib == 0) return;
        Vector3d error = world(c.getBodyB(), c.getAnchorB()).sub(world(c.getBodyA(), c.getAnchorA()));
        if (a != null) a.position.fma(ia / (ia + ib), error);
        if (b != null) b.position.fma(-ib / (ia + ib), error);
        if (a != null && b != null) {
            Vector3d shared = new Vector3d(a.linearVelocity).mul(ib).add(new Vector3d(b.linearVelocity).mul(ia)).div(ia + ib);
            a.linearVelocity.set(shared); b.linearVelocity.set(shared);
        }
    }
}
