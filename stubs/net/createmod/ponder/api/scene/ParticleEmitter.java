// Stand-in for Ponder's ParticleEmitter: only what More Aero Links calls.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.api.level.PonderLevel;

@FunctionalInterface
public interface ParticleEmitter {
    void create(PonderLevel world, double x, double y, double z);
}
