// Stand-in for Minecraft's ClientLevel: only what More Aero Links calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /**
     * Particles are gated here directly, where the game's ClientLevel hands them to its
     * LevelRenderer.
     */
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }
    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
    public void addEntity(Entity entity) { addFreshEntity(entity); }
    @Override public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) { addParticle(options, false, x, y, z, dx, dy, dz); }
    @Override public void addAlwaysVisibleParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) { addParticle(options, true, x, y, z, dx, dy, dz); }

    // As LevelRenderer does: thinned out by the particle setting, dropped beyond 32 blocks from the camera unless forced
    private void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft minecraft = Minecraft.getInstance();
        ParticleStatus status = minecraft.options.particles().get();
        if (status == ParticleStatus.DECREASED && random.nextInt(3) == 0) status = ParticleStatus.MINIMAL;
        // The particle type's override limiter, which forces particles in the game, is ignored
        // here.
        if (!force && (status == ParticleStatus.MINIMAL || minecraft.gameRenderer.getMainCamera().getPosition().distanceToSqr(x, y, z) > 1024.0)) return;
        minecraft.particleEngine.createParticle(options, x, y, z, dx, dy, dz);
    }
}
