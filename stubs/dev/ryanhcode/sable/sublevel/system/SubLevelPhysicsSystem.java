// Stand-in for Sable's SubLevelPhysicsSystem: only what More Aero Links calls.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.object.ArbitraryPhysicsObject;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.platform.SableEventPlatform;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import org.joml.Vector3d;

public class SubLevelPhysicsSystem {
    public static SubLevelPhysicsSystem currentlySteppingSystem;
    private final ServerSubLevelContainer container;
    private final PhysicsPipeline pipeline;
    private final List<ArbitraryPhysicsObject> objects = new ArrayList<>();

    public SubLevelPhysicsSystem(ServerSubLevelContainer container) {
        this.container = container;
        this.pipeline = new PhysicsPipeline(container.getLevel());
    }

    public ServerLevel getLevel() { return container.getLevel(); }

    public PhysicsPipeline getPipeline() { return pipeline; }

    public RigidBodyHandle getPhysicsHandle(ServerSubLevel subLevel) { return pipeline.getHandle(subLevel); }

    public void addObject(ArbitraryPhysicsObject object) { if (!objects.contains(object)) objects.add(object); }

    public void removeObject(ArbitraryPhysicsObject object) { objects.remove(object); }

    public Iterable<ArbitraryPhysicsObject> getArbitraryObjects() { return Collections.unmodifiableList(objects); }

    public void updatePose(ServerSubLevel subLevel) {
        RigidBodyHandle h = pipeline.getHandle(subLevel);
        if (h == null) return;
        subLevel.logicalPose().position().set(h.position);
        subLevel.logicalPose().orientation().set(h.orientation);
        subLevel.latestLinearVelocity.set(h.linearVelocity);
        subLevel.latestAngularVelocity.set(h.angularVelocity);
        subLevel.forceUpdateGlobalBounds();
    }

    // Re-weighs the body; a moved centre of mass becomes the new rotation point without moving the blocks.
    private void recenter(ServerSubLevel subLevel, RigidBodyHandle h) {
        var mass = subLevel.getMassTracker();
        mass.update();
        if (mass.isInvalid()) return;
        var rotationPoint = subLevel.logicalPose().rotationPoint();
        if (rotationPoint.equals(mass.getCenterOfMass())) return;
        h.position.add(h.orientation.transform(new Vector3d(mass.getCenterOfMass()).sub(rotationPoint)));
        rotationPoint.set(mass.getCenterOfMass());
        subLevel.logicalPose().position().set(h.position);
    }

    public void tick(double dt) {
        currentlySteppingSystem = this;
        try {
            List<ServerSubLevel> live = new ArrayList<>();
            for (ServerSubLevel s : container.getAllSubLevels()) if (!s.isRemoved() && pipeline.getHandle(s) != null) live.add(s);
            for (ServerSubLevel s : live) { s.updateLastPose(); recenter(s, pipeline.getHandle(s)); }
            for (ServerSubLevel s : live)
                for (BlockEntitySubLevelActor actor : s.getPlot().getBlockEntityActors()) actor.sable$physicsTick(s, pipeline.getHandle(s), dt);
            pipeline.step(dt, DimensionPhysicsData.getGravity(getLevel()));
            for (ArbitraryPhysicsObject object : List.copyOf(objects)) object.physicsTick(this, dt);
            for (ServerSubLevel s : live) updatePose(s);
            SableEventPlatform.INSTANCE.firePostPhysicsTick(this, dt);
        } finally {
            currentlySteppingSystem = null;
        }
    }
}
