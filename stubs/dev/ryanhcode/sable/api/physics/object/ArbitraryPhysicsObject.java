// Stand-in for Sable's ArbitraryPhysicsObject: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics.object;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

public interface ArbitraryPhysicsObject {
    void physicsTick(SubLevelPhysicsSystem system, double timeStep);
}
