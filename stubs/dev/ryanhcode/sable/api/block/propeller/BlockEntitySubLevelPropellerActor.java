// Stand-in for Sable's BlockEntitySubLevelPropellerActor: only what More Aero Links calls.
package dev.ryanhcode.sable.api.block.propeller;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.world.phys.Vec3;

public interface BlockEntitySubLevelPropellerActor extends BlockEntitySubLevelActor {
    BlockEntityPropeller getPropeller();

    // direction: the propeller's facing in the body frame; strength 1 = unobstructed stream
    void applyForces(ServerSubLevel subLevel, Vec3 direction, double streamStrength);

    @Override
    default void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {
        BlockEntityPropeller propeller = getPropeller();
        if (propeller == null || !propeller.isActive()) return;
        var n = propeller.getBlockDirection().getNormal();
        applyForces(subLevel, new Vec3(n.getX(), n.getY(), n.getZ()), 1.0);
    }
}
