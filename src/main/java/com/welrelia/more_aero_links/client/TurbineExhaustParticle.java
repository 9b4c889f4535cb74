/*
 * Moves one exhaust particle along a widening spiral out of a storm turbine's facing. Its position
 * is recomputed every tick from the turbine's current direction, thrust and sub-level pose. It
 * lives twelve ticks, growing and fading as it goes, and is removed at once if the turbine is
 * removed or stops.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.StormTurbineEntity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.level.ChunkPos;

import org.joml.Vector3d;

public final class TurbineExhaustParticle extends TextureSheetParticle {
    private final StormTurbineEntity source;
    private final SpriteSet sprites;
    private final double phase;
    private final double radius;
    private final float size;

    public TurbineExhaustParticle(StormTurbineEntity source, SpriteSet sprites) {
        super((ClientLevel) source.getLevel(), 0, 0, 0);
        this.source = source;
        this.sprites = sprites;
        lifetime = 12;
        hasPhysics = false;
        gravity = 0;
        // Random phase, radius, size and colour give particles spawned on the same tick different
        // paths and shades.
        phase = random.nextDouble() * Math.PI * 2;
        radius = 0.025 + random.nextDouble() * 0.11;
        size = 0.045f + random.nextFloat() * 0.055f;
        quadSize = size;
        if (random.nextFloat() < 0.3f) setColor(0.80f, 0.97f, 1f);
        else setColor(0.22f + random.nextFloat() * 0.15f, 0.73f + random.nextFloat() * 0.20f, 1f);
        // Placing the particle before copying into the previous position stops the first frame
        // from interpolating from the level origin.
        updatePosition(0);
        xo = x;
        yo = y;
        zo = z;
        setSpriteFromAge(sprites);
    }

    private void updatePosition(double progress) {
        var facing = source.getBlockDirection();
        var block = source.getBlockPos();
        var axis = new Vector3d(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        // The reference vector is Z for a vertical axis and Y otherwise, so it is never parallel
        // to the axis; facing east (1, 0, 0) gives first (0, 0, 1) and second (0, -1, 0).
        var first = new Vector3d(axis).cross(Math.abs(axis.y) > 0.5 ? new Vector3d(0, 0, 1)
                : new Vector3d(0, 1, 0)).normalize();
        var second = new Vector3d(axis).cross(first);
        // At progress 0.5 with a plume of 6.5, the particle is 0.8 + 3.25 blocks out from the
        // centre, its radius is 2.25 times the start and it has turned half a circle.
        double length = TurbineEffects.lengthForThrust(source.getThrust()) * progress;
        double logicalRadius = radius * (1 + progress * 2.5);
        double spiral = phase + progress * Math.PI * 2;
        var logical = new Vector3d(block.getX() + 0.5, block.getY() + 0.5, block.getZ() + 0.5)
                .fma(0.8 + length, axis)
                .fma(Math.cos(spiral) * logicalRadius, first)
                .fma(Math.sin(spiral) * logicalRadius, second);
        var container = SubLevelContainer.getContainer(level);
        var plot = container.getPlot(new ChunkPos(block));
        // When the block's chunk belongs to a sub-level plot, the computed position is mapped
        // through that sub-level's logical pose into world space.
        if (plot != null) plot.getSubLevel().logicalPose().transformPosition(logical);
        setPos(logical.x, logical.y, logical.z);
    }

    @Override
    public void tick() {
        // Previous coordinates are saved before any update so rendering can interpolate between
        // the two ticks.
        xo = x;
        yo = y;
        zo = z;
        if (source.isRemoved() || !source.isActive() || ++age > lifetime) {
            remove();
            return;
        }
        // Over its life the quad grows to 1.4 times its start size and alpha drops from 0.95 to
        // 0.20.
        double progress = (double)age / lifetime;
        updatePosition(progress);
        quadSize = size * (1f + 0.4f * (float)progress);
        alpha = (float)(0.95 - 0.75 * progress);
        setSpriteFromAge(sprites);
    }

    /**
     * Full brightness keeps the particle visible in darkness.
     */
    @Override public int getLightColor(float partialTicks) { return LightTexture.FULL_BRIGHT; }
    @Override public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; }
}
