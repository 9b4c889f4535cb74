/*
 * Draws a warp tunnel around a moving convoy as world-space geometry, using the particle only as a
 * timer and lifetime holder, since its own render type draws nothing. Wall-clock time from
 * seconds() drives cover() and every animated value. confirmTransfer() lets that clock run past
 * its six-second cap up to eight, and sets WarpClient.tunnelEnd, which tick() reads to decide when
 * the current tunnel particle removes itself. world(event) saves and restores projection,
 * model-view and depth-clamp state around drawWorld. drawWorld fits an eight-sided chamber to the
 * convoy bounds and the camera and fills it with walls, rings, streaks and frames through the Mesh
 * helper.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.WarpChamber;
import com.welrelia.more_aero_links.WarpTiming;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.LongSupplier;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;

public final class WarpTunnelParticle extends Particle {
    public static SpriteSet sprites;
    /**
     * Wall-clock start in nanoseconds; confirmTransfer may move it later so the tunnel clock
     * resumes from six seconds.
     */
    long startedNanos = System.nanoTime();
    /**
     * Clock read by seconds(); confirmTransfer and tick read System.nanoTime directly instead.
     */
    LongSupplier timeSource = System::nanoTime;
    boolean transferConfirmed;
    /**
     * Built from the constructor's tag; supplies the interpolated bounds and heading that the
     * chamber is fitted to.
     */
    WarpConvoy convoy;

    public WarpTunnelParticle(ClientLevel level) {
        this(level, new CompoundTag());
    }
    WarpTunnelParticle(ClientLevel level, CompoundTag data) {
        super(level, 0, 0, 0);
        // Tick lifetime only ends particles that are not WarpClient.tunnelParticle; see tick().
        lifetime = WarpTiming.TUNNEL_TICKS;
        hasPhysics = false;
        convoy = new WarpConvoy(data);
    }

    double seconds() {
        // Seconds since startedNanos, capped at 6 until the transfer is confirmed and at 8
        // afterwards, so animations hold their last pose; 7.5 s elapsed reads as 6 before
        // confirmation and 7.5 after.
        return Math.min((timeSource.getAsLong() - startedNanos) / 1e9, transferConfirmed ? 8 : 6);
    }
    float cover() {
        return WarpTiming.tunnelFade(seconds());
    }

    void confirmTransfer() {
        var now = System.nanoTime();
        // Past six seconds the start is rewound to exactly six seconds ago, so seconds() continues
        // from its old cap without a jump: with 10 s elapsed the clock reads 6, then climbs to 8
        // over the next two seconds.
        if ((now - startedNanos) / 1e9 > 6) {
            startedNanos = now - 6_000_000_000L;
        }
        transferConfirmed = true;
        // End is the later of the normal tunnel duration from the possibly adjusted start and two
        // seconds from now, so the tunnel lingers at least two seconds after confirmation.
        WarpClient.tunnelEnd = Math.max(startedNanos + WarpTiming.TUNNEL_NANOS, now + 2_000_000_000L);
    }

    @Override
    public void tick() {
        age++;
        // The active tunnel ignores its tick lifetime and waits for confirmation and tunnelEnd;
        // any other instance expires after lifetime ticks.
        if (this == WarpClient.tunnelParticle ? transferConfirmed && System.nanoTime() > WarpClient.tunnelEnd : age >= lifetime) remove();
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.NO_RENDER;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
    }

    void world(RenderLevelStageEvent event) {
        // Projection, vertex sorting and model-view are captured first so the finally block can
        // restore them for later render stages.
        var savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        var savedSorting = RenderSystem.getVertexSorting();
        var modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity();
        // The prior depth-clamp state is recorded so it is only disabled afterwards if it was off
        // before.
        var depthClampWasEnabled = GL11.glIsEnabled(GL32.GL_DEPTH_CLAMP);
        try {
            Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
            RenderSystem.setProjectionMatrix(event.getProjectionMatrix(), savedSorting);
            // Depth clamp keeps chamber geometry that crosses the near or far plane from being
            // clipped away.
            GL11.glEnable(GL32.GL_DEPTH_CLAMP);
            event.getPoseStack().pushPose();
            // The event's model-view matrix goes on the pose stack because the RenderSystem
            // model-view stack was reset to identity above.
            event.getPoseStack().mulPose(event.getModelViewMatrix());
            try {
                drawWorld(event);
            } finally {
                event.getPoseStack().popPose();
            }
        } finally {
            if (!depthClampWasEnabled) {
                GL11.glDisable(GL32.GL_DEPTH_CLAMP);
            }
            RenderSystem.setProjectionMatrix(savedProjection, savedSorting);
            modelView.popMatrix();
        }
    }
    private void drawWorld(RenderLevelStageEvent event) {
        var minecraft = Minecraft.getInstance();
        var elapsed = seconds();
        var cover = cover();
        // Nothing is drawn once the fade reaches zero, which also skips the chamber calculation.
        if (cover <= 0) {
            return;
        }

        var partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Bounds are interpolated with the partial tick so the chamber follows the convoy smoothly
        // between ticks.
        var box = convoy.bounds(partial);
        var camera = event.getCamera().getPosition();
        var chamber = WarpChamber.around(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ,
                convoy.heading, camera.x, camera.y, camera.z);

        var pose = event.getPoseStack();
        pose.pushPose();
        // Geometry is built in chamber space: origin at the chamber centre relative to the camera,
        // turned about Y by the heading, so z runs along the tunnel.
        pose.translate(chamber.x() - camera.x, chamber.y() - camera.y, chamber.z() - camera.z);
        pose.mulPose(Axis.YP.rotation((float) chamber.heading()));

        // Translucent hull walls and end caps.
        var buffers = minecraft.renderBuffers().bufferSource();
        // Eight [x, y] corners of the cross-section; the loops below wrap with % 8 to close the
        // octagon.
        var ring = chamber.crossSection();
        var halfLength = chamber.halfLength();
        var centerY = (chamber.high() + chamber.low()) * 0.5;
        var surface = new Mesh(buffers.getBuffer(RenderType.DEBUG_STRUCTURE_QUADS), pose);
        for (var index = 0; index < 8; index++) {
            var a = ring[index];
            var b = ring[(index + 1) % 8];
            // Each wall panel spans the full length between two neighbouring corners, alternating
            // two dark tints.
            surface.quad(a[0], a[1], -halfLength, b[0], b[1], -halfLength,
                    b[0], b[1], halfLength, a[0], a[1], halfLength,
                    (index % 2 == 0) ? 0x04171B : 0x071C1B, cover);
            for (var side : new int[] { -1, 1 }) {
                // End-cap wedge: the first and last vertices share the centre point, so each quad
                // collapses to a triangle from centre to edge.
                surface.quad(0, centerY, side * halfLength, a[0], a[1], side * halfLength,
                        b[0], b[1], side * halfLength, 0, centerY, side * halfLength, 0x020C12, cover);
            }
        }
        // Walls are flushed before the lightning buffer is requested, so the two batches draw in
        // that order.
        buffers.endBatch(RenderType.DEBUG_STRUCTURE_QUADS);

        var geometry = new Mesh(buffers.getBuffer(RenderType.lightning()), pose);
        var travel = WarpTiming.tunnelTravel(elapsed);
        var speed = WarpTiming.tunnelSpeed(elapsed);
        // Rings moving along the tunnel, each edge marked with a spinning diamond.
        for (var stage = 0; stage < 18; stage++) {
            // 18 rings spaced halfLength/9 apart span the full 2*halfLength; wrapDepth shifts them
            // by travel within that span, and 0.8 moves them back along z.
            var baseDepth = stage * halfLength / 9.0;
            var z = -halfLength + WarpTiming.wrapDepth(baseDepth, travel, halfLength * 2.0) - 0.8;
            // Alpha oscillates per ring between 0.30 and 0.80 times cover.
            var alpha = cover * (float) (0.55 + 0.25 * Math.sin(stage * 1.7 + elapsed * 0.7));
            for (var side = 0; side < 8; side++) {
                var a = ring[side];
                var b = ring[(side + 1) % 8];
                // Corners are pulled 1.5% toward the axis (x toward 0, y toward centerY) so rings
                // sit just inside the walls.
                var ax = a[0] * 0.985;
                var ay = centerY + (a[1] - centerY) * 0.985;
                var bx = b[0] * 0.985;
                var by = centerY + (b[1] - centerY) * 0.985;
                geometry.line(ax, ay, z, bx, by, z, 0.018, 0x6CA78B, alpha * 0.50f);
                // Diamond size pulses between 0.14 and 0.26, and alternate edges spin in opposite
                // directions.
                geometry.diamond((ax + bx) * 0.5, (ay + by) * 0.5, z,
                        0.20 + 0.06 * Math.sin(elapsed * 0.2 + stage),
                        elapsed * 0.13 * (side % 2 == 0 ? 1 : -1), 0xC2CF9F, alpha * 0.70f);
            }
        }
        // One long streak along each wall edge.
        for (var side = 0; side < 8; side++) {
            var a = ring[side];
            var x = a[0] * 0.98;
            var y = centerY + (a[1] - centerY) * 0.98;
            geometry.line(x, y, -halfLength + 0.1, x, y, halfLength - 0.1, 0.025, 0x315F56, cover * 0.45f);
        }
        // Travel streaks whose length follows the tunnel speed.
        var particleCount = minecraft.options.particles().get() == ParticleStatus.MINIMAL ? 90 : 260;
        for (var index = 0; index < particleCount; index++) {
            var a = ring[index % 8];
            var b = ring[(index + 1) % 8];
            // Multiplying by 37 modulo 101 scatters streaks along their edge: index 1 gives t
            // 0.37, index 3 gives 111 % 101 = 10, so t 0.10; t stays within 0 to 1.0.
            var t = (index * 37 % 101) / 100.0;
            var x = (a[0] * (1 - t) + b[0] * t) * (0.92 + (index % 3) * 0.015);
            var y = centerY + (a[1] * (1 - t) + b[1] * t - centerY) * 0.94;
            // Golden-ratio spacing staggers start depths, and each streak moves at 90% to 100% of
            // travel.
            var z = -halfLength + WarpTiming.wrapDepth(index * 1.6180339,
                    travel * (0.9 + (index % 5) * 0.025), halfLength * 2.0) - 0.8;
            // Length grows with speed but is cut so the streak ends 0.1 before the far end;
            // streaks with no room left are skipped.
            var length = Math.min(halfLength - z - 0.1, speed * 0.09);
            // Divisibility by 7 is tested first, so index 21 gets 0xE1D6A2 rather than the % 3
            // colour.
            var color = (index % 7 == 0) ? 0xE1D6A2 : ((index % 3 == 0) ? 0x9CDBC3 : 0x58A18C);
            if (length > 0) {
                geometry.line(x, y, z, x, y, z + length, 0.015, color, cover * 0.55f);
            }
            if (index % 3 == 0) {
                geometry.diamond(x, y, z, 0.065, elapsed * 0.2 + index, color, cover * 0.75f);
            }
        }
        // Nested rotating elliptical frames near both ends.
        for (var end : new int[] { -1, 1 }) {
            for (var frame = 0; frame < 5; frame++) {
                // Five nested ellipses per end; each step adds 0.11 of halfWidth and 0.055 of the
                // chamber height to the radii.
                var radiusX = chamber.halfWidth() * (0.10 + frame * 0.11);
                var radiusY = (chamber.high() - chamber.low()) * (0.055 + frame * 0.055);
                var z = end * (halfLength - 0.12 - frame * 0.015);
                for (var segment = 0; segment < 64; segment++) {
                    // 64 segments of PI/32 close a full turn; the phase shift takes its sign from
                    // end, so the two ends turn opposite ways.
                    var angle = segment * Math.PI / 32 + elapsed * 0.1 * end;
                    var nextAngle = (segment + 1) * Math.PI / 32 + elapsed * 0.1 * end;
                    geometry.line(Math.cos(angle) * radiusX, centerY + Math.sin(angle) * radiusY, z,
                            Math.cos(nextAngle) * radiusX, centerY + Math.sin(nextAngle) * radiusY, z,
                            0.012, (frame % 2 == 0) ? 0x88B49B : 0xCFC699, cover * 0.55f);
                }
            }
        }
        buffers.endBatch(RenderType.lightning());
        pose.popPose();
    }

    /**
     * Pairs a vertex consumer with the pose stack so every vertex is transformed by the pose's top
     * entry.
     */
    private record Mesh(VertexConsumer out, PoseStack pose) {
        void vertex(double x, double y, double z, int rgb, float alpha) {
            // Colour bytes come from 0xRRGGBB; alpha is clamped to 0..1 before scaling to 0..255,
            // so out-of-range fade values cannot wrap the byte.
            out.addVertex(pose.last(), (float) x, (float) y, (float) z)
                    .setColor((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255,
                            (int) (Math.clamp(alpha, 0, 1) * 255));
        }
        void quad(double x0, double y0, double z0, double x1, double y1, double z1,
                  double x2, double y2, double z2, double x3, double y3, double z3,
                  int rgb, float alpha) {
            vertex(x0, y0, z0, rgb, alpha);
            vertex(x1, y1, z1, rgb, alpha);
            vertex(x2, y2, z2, rgb, alpha);
            vertex(x3, y3, z3, rgb, alpha);
        }
        // Draws a line as a flat strip, adding a second vertical strip when it runs along z.
        void line(double x0, double y0, double z0, double x1, double y1, double z1,
                  double radius, int rgb, float alpha) {
            var dx = x1 - x0;
            var dy = y1 - y0;
            var dz = z1 - z0;
            var length = Math.hypot(dx, dy);
            // The offset is perpendicular to the line in the xy plane with length radius; a line
            // with almost no xy extent, such as one along z, falls back to an x offset. A line
            // from (0,0) to (2,0) gives ox 0, oy radius.
            var ox = length < 1e-5 ? radius : -dy / length * radius;
            var oy = length < 1e-5 ? 0 : dx / length * radius;
            quad(x0 - ox, y0 - oy, z0, x0 + ox, y0 + oy, z0, x1 + ox, y1 + oy, z1, x1 - ox, y1 - oy, z1, rgb, alpha);
            // Lines with real z extent get a second strip offset in y, so they stay visible when
            // seen edge-on to the first strip.
            if (Math.abs(dz) > 0.1) {
                quad(x0, y0 - radius, z0, x0, y0 + radius, z0, x1, y1 + radius, z1, x1, y1 - radius, z1, rgb, alpha);
            }
        }
        void diamond(double x, double y, double z, double radius, double rotation, int rgb, float alpha) {
            for (var index = 0; index < 4; index++) {
                var a0 = index * Math.PI / 2 + rotation;
                var a1 = (index + 1) * Math.PI / 2 + rotation;
                line(x + Math.cos(a0) * radius, y + Math.sin(a0) * radius, z,
                        x + Math.cos(a1) * radius, y + Math.sin(a1) * radius, z, radius * 0.075, rgb, alpha);
            }
        }
    }

}
