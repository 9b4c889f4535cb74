// Stand-in for Minecraft's ParticleRenderType: only what More Aero Links calls.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = () -> false;
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = () -> true;
    ParticleRenderType NO_RENDER = () -> false;

    boolean isTranslucent();
}
