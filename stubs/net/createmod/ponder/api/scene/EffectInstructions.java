// Stand-in for Ponder's EffectInstructions: only what More Aero Links calls.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

public class EffectInstructions {
    protected final PonderScene scene;

    public EffectInstructions(PonderScene scene) { this.scene = scene; }

    /**
     * Emits all at once, the product rounded up (2.5 × 1 gives 3); Ponder spreads cycles over
     * ticks.
     */
    public void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles) {
        for (int i = 0; i < amountPerCycle * cycles; i++)
            emitter.create(scene.getWorld(), location.x, location.y, location.z);
    }

    public ParticleEmitter simpleParticleEmitter(ParticleOptions data, Vec3 motion) {
        return (world, x, y, z) -> world.addParticle(data, x, y, z, motion.x, motion.y, motion.z);
    }

    public void indicateRedstone(BlockPos pos) {}

    public void indicateSuccess(BlockPos pos) {}
}
