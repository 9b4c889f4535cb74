/*
 * Draws one sonar entity's glowing beam as a particle that never expires by age and builds its own
 * geometry each frame. tick tracks the entity's world origin and axis to keep the position and
 * culling box current. It removes the particle when the entity is gone, hidden, in another level,
 * or more than 100 blocks from the camera. render rebuilds a transform from the block position,
 * the entity's top direction and any client sub-level it sits in. It then emits a two-layer tube,
 * spiralling motes and an expanding emitter ring.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AbyssSonarEntity;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4d;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;

public final class AbyssBeamParticle extends TextureSheetParticle {
    private final AbyssSonarEntity source;
    private final Matrix4d frame = new Matrix4d();
    /**
     * point returns this shared buffer itself, so each result must be used before point is called
     * again.
     */
    private final Vector3d pointBuffer = new Vector3d();

    public AbyssBeamParticle(final AbyssSonarEntity source, final SpriteSet sprites) {
        super((ClientLevel) source.getLevel(), source.origin().x, source.origin().y, source.origin().z);
        this.source = source;
        hasPhysics = false;
        gravity = 0.0F;
        lifetime = Integer.MAX_VALUE;
        setSprite(sprites.get(0, 1));
    }

    @Override
    public void tick() {
        if (source.isRemoved() || !source.visible || Minecraft.getInstance().level != level) {
            remove();
            return;
        }

        final var origin = source.origin();
        final var axis = source.worldAxis();
        final var length = Math.clamp(source.beamLength, 0.1D, 256.0D);
        setPos(origin.x, origin.y, origin.z);
        // The box runs from the origin to the beam's far end, grown by half a block, so the whole
        // beam counts for culling.
        setBoundingBox(new AABB(
            origin.x,
            origin.y,
            origin.z,
            origin.x + axis.x * length,
            origin.y + axis.y * length,
            origin.z + axis.z * length)
            .inflate(0.5D));

        // 10,000 is 100 squared, so beams more than 100 blocks from the camera are dropped.
        if (Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().distanceToSqr(origin) > 10_000.0D) {
            remove();
        }
    }

    /**
     * Maps a local point through frame. The first argument becomes local y, the beam's length
     * axis.
     */
    private Vector3d point(final double y, final double x, final double z, final float partialTick) {
        return frame.transformPosition(pointBuffer.set(x, y, z));
    }

    private void vertex(
        final VertexConsumer consumer,
        final Camera camera,
        final Vector3dc point,
        final float u,
        final float v,
        final float red,
        final float green,
        final float blue,
        final float alpha) {
        // Vertices are placed relative to the camera and are always full bright.
        final var cameraPosition = camera.getPosition();
        consumer
            .addVertex(
                (float) (point.x() - cameraPosition.x),
                (float) (point.y() - cameraPosition.y),
                (float) (point.z() - cameraPosition.z))
            .setUv(u, v)
            .setColor(red, green, blue, alpha)
            .setLight(LightTexture.FULL_BRIGHT);
    }

    private void mote(
        final VertexConsumer consumer,
        final Camera camera,
        final Vector3d center,
        final float radius,
        final float alpha,
        final float partialTick) {
        for (var corner = 0; corner < 4; corner++) {
            // Corners run (-r,-r), (-r,r), (r,r), (r,-r). Rotating them by the camera's
            // orientation keeps each mote's quad facing the viewer.
            final var x = corner == 0 || corner == 1 ? -radius : radius;
            final var y = corner == 0 || corner == 3 ? -radius : radius;
            final var offset = new Vector3f(x, y, 0.0F).rotate(camera.rotation());
            // center is copied before the offset is added, so a shared point buffer stays
            // unchanged for the later corners.
            vertex(
                consumer,
                camera,
                new Vector3d(center).add(offset.x, offset.y, offset.z),
                corner == 0 || corner == 1 ? sprite.getU0() : sprite.getU1(),
                corner == 0 || corner == 3 ? sprite.getV1() : sprite.getV0(),
                0.65F,
                0.24F,
                1.0F,
                alpha);
        }
    }

    @Override
    public void render(final VertexConsumer consumer, final Camera camera, final float partialTick) {
        if (!source.visible || source.isRemoved()) {
            return;
        }

        final var blockPos = source.getBlockPos();
        // frame restarts from identity every frame. It applies the sub-level's interpolated render
        // pose when the block's chunk belongs to a client sub-level plot, then the block centre,
        // then the top direction's rotation, making local +y the beam axis.
        frame.identity();
        final var plot = SubLevelContainer.getContainer(level).getPlot(new ChunkPos(blockPos));
        if (plot != null && plot.getSubLevel() instanceof ClientSubLevel sublevel) {
            sublevel.renderPose(partialTick).bakeIntoMatrix(frame);
        }

        frame.translate(blockPos.getX() + 0.5D, blockPos.getY() + 0.5D, blockPos.getZ() + 0.5D)
            .rotate(source.top().getRotation());

        // Game time in seconds, smoothed by the partial tick.
        final var time = (level.getGameTime() + partialTick) / 20.0D;
        final var length = Math.clamp(source.beamLength, 0.1D, 256.0D);
        // Two rings per block, kept between 2 and 24. A 5-block beam gets 10 rings, a 0.1-block
        // beam 2, and a 256-block beam 24.
        final var rings = Math.max(2, Math.min(24, (int) (length * 2.0D)));
        // Two coaxial 16-sided tubes: a faint outer sleeve at radius 0.1 and a brighter core at
        // 0.072. The alpha below tells them apart by radius.
        for (final var radius : new double[] {0.1D, 0.072D}) {
            for (var ring = 0; ring < rings; ring++) {
                for (var side = 0; side < 16; side++) {
                    final var near = length * ring / rings;
                    final var far = length * (ring + 1) / rings;
                    final var a = side * Math.PI / 8.0D;
                    final var b = (side + 1) * Math.PI / 8.0D;
                    for (final var vertex : new double[][] {
                        {near, a},
                        {far, a},
                        {far, b},
                        {near, b}
                    }) {
                        final var depth = vertex[0];
                        final var angle = vertex[1];
                        // Alpha falls off as (1 - depth/length)^0.6 and reaches zero at the far
                        // end. Halfway along it is about 0.66.
                        final var attenuation = (float) Math.pow(Math.max(0.0D, 1.0D - depth / length), 0.6D);
                        // Every tube vertex samples the sprite's centre, which gives a flat
                        // colour. The tube starts 0.52 above the block centre, just past the block
                        // face.
                        vertex(
                            consumer,
                            camera,
                            point(0.52D + depth, Math.cos(angle) * radius, Math.sin(angle) * radius, partialTick),
                            (sprite.getU0() + sprite.getU1()) / 2.0F,
                            (sprite.getV0() + sprite.getV1()) / 2.0F,
                            0.56F,
                            0.12F,
                            1.0F,
                            (radius > 0.09D ? 0.16F : 0.6F) * attenuation);
                    }
                }
            }
        }

        final var particleSetting = Minecraft.getInstance().options.particles().get();
        // Mote count follows the particle setting: 18 for minimal, 36 for decreased, 64 otherwise.
        final var count = particleSetting == ParticleStatus.MINIMAL
            ? 18
            : particleSetting == ParticleStatus.DECREASED ? 36 : 64;
        for (var mote = 0; mote < count; mote++) {
            // Each mote's phase is its even share of the cycle plus time. progress wraps every
            // 1/0.26, about 3.85 seconds, so motes travel outward and then restart at the emitter.
            final var progress = (((double) mote / count) + time * 0.26D) % 1.0D;
            final var depth = progress * length;
            final var angle = progress * 18.0D + time * 2.0D;
            // The spiral radius swells from 0.097 at both ends to 0.119 at mid-beam.
            final var radius = 0.097D + 0.022D * Math.sin(Math.PI * progress);
            final var attenuation = (float) Math.pow(1.0D - progress, 0.6D);
            // Three motes per step: a pair on opposite sides of the helix, and a larger, dimmer
            // one on a tighter, faster spiral near the axis.
            mote(
                consumer,
                camera,
                point(0.52D + depth, radius * Math.cos(angle), radius * Math.sin(angle), partialTick),
                0.055F,
                0.65F * attenuation,
                partialTick);
            mote(
                consumer,
                camera,
                point(0.52D + depth, -radius * Math.cos(angle), -radius * Math.sin(angle), partialTick),
                0.047F,
                0.5F * attenuation,
                partialTick);
            mote(
                consumer,
                camera,
                point(0.52D + depth, 0.035D * Math.cos(angle * 1.7D), 0.035D * Math.sin(angle * 1.7D), partialTick),
                0.075F,
                0.28F * attenuation,
                partialTick);
        }

        // The emitter ring of 24 motes, 15 degrees apart, grows from radius 0.25 to 0.4 while
        // fading out, repeating every 1.25 seconds.
        final var emitterProgress = (time * 0.8D) % 1.0D;
        for (var ring = 0; ring < 24; ring++) {
            final var angle = ring * Math.PI / 12.0D;
            mote(
                consumer,
                camera,
                point(
                    0.54D,
                    (0.25D + 0.15D * emitterProgress) * Math.cos(angle),
                    (0.25D + 0.15D * emitterProgress) * Math.sin(angle),
                    partialTick),
                0.035F,
                0.4F * (float) (1.0D - emitterProgress),
                partialTick);
        }
    }

    @Override
    public int getLightColor(final float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
