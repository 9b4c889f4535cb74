// Stand-in for Sable's BlockEntitySubLevelActor: only what More Aero Links calls.
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

public interface BlockEntitySubLevelActor {
    default void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {}

    default Iterable<SubLevel> sable$getConnectionDependencies() { return null; }
}
