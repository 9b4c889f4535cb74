// Stand-in for Minecraft's ParticleType: only what More Aero Links calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {}
}
