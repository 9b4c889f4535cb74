// Stand-in for Sable's RapierConstraintHandle: only what More Aero Links calls.
package dev.ryanhcode.sable.physics.impl.rapier.constraint;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import org.joml.Vector3d;
import org.joml.Vector3dc;

// A point joint: anchorA on body A and anchorB on body B (plot coordinates, or world coordinates for a non-sub-level body) are held together.
public class RapierConstraintHandle implements PhysicsConstraintHandle {
    private final PhysicsPipeline pipeline;
    private final PhysicsPipelineBody bodyA, bodyB;
    private final Vector3d anchorA, anchorB;
    private boolean valid = true;

    public RapierConstraintHandle(PhysicsPipeline pipeline, PhysicsPipelineBody bodyA, PhysicsPipelineBody bodyB, Vector3dc anchorA, Vector3dc anchorB) {
        this.pipeline = pipeline; this.bodyA = bodyA; this.bodyB = bodyB;
        this.anchorA = new Vector3d(anchorA); this.anchorB = new Vector3d(anchorB);
    }

    public PhysicsPipelineBody getBodyA() { return bodyA; }

    public PhysicsPipelineBody getBodyB() { return bodyB; }

    public Vector3dc getAnchorA() { return anchorA; }

    public Vector3dc getAnchorB() { return anchorB; }

    @Override public boolean isValid() { return valid; }

    @Override public void remove() {
        if (!valid) return;
        valid = false;
        pipeline.removeConstraint(this);
    }
}
