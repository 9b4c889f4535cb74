// Stand-in for Minecraft's ParticleOptions: only what More Aero Links calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
