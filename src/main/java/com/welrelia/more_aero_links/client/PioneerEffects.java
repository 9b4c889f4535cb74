/*
 * Client-side visuals for the pioneer laser, fed by two paths. Beam packets arrive through receive
 * and are stored per id in shots. During the AFTER_LEVEL render stage each stored shot is redrawn,
 * interpolated between its last two packets. Cannon entities ticking locally instead keep one
 * PioneerBeamParticle alive in the particle engine and emit orbiting spark particles. clean runs
 * on every client tick, every receive and every render; it drops expired shots and wipes all state
 * when the client level changes. Until sprites is set, every entry point that draws returns early.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.PioneerCycle;
import com.welrelia.more_aero_links.PioneerLaserEntity;
import com.welrelia.more_aero_links.PioneerNetwork;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

@EventBusSubscriber(value = Dist.CLIENT, modid = "more_aero_links")
public final class PioneerEffects {
    /**
     * Package-visible and assigned outside this class; while it is null, nothing is drawn or
     * queued.
     */
    static SpriteSet sprites;
    /**
     * Weak keys and weak particle references let a removed cannon or a dead particle be collected
     * without explicit cleanup.
     */
    private static final Map<PioneerLaserEntity, WeakReference<PioneerBeamParticle>> beams = new WeakHashMap<>();
    /**
     * Insertion order makes the first key the oldest-inserted shot, which the size cap evicts
     * first.
     */
    private static final Map<UUID, Shot> shots = new LinkedHashMap<>();
    /**
     * The level the shots belong to is compared by identity; a weak reference avoids keeping an
     * unloaded level alive.
     */
    private static WeakReference<ClientLevel> shotLevel = new WeakReference<>(null);

    /**
     * Keeps the two most recent packets for one beam id, plus the time the latest one arrived, so
     * rendering can interpolate and extrapolate age.
     */
    private static final class Shot {
        PioneerNetwork.Beam previous, current;
        long received;

        Shot(PioneerNetwork.Beam beam) {
            previous = beam;
            current = beam;
            received = System.nanoTime();
        }

        void update(PioneerNetwork.Beam beam) {
            previous = current;
            current = beam;
            received = System.nanoTime();
        }

        // Server age plus the ticks (50 ms each) elapsed since the packet arrived.
        double age(long now) {
            // For example, server age 5 read 75 ms after arrival gives 5 + 1.5 = 6.5.
            return current.age() + (now - received) / 50_000_000D;
        }

        /**
         * A BEAM phase lives until age reaches max(20, reported age + 3). Other phases scale with
         * length: length 100 gives max(6, 5 + 3) = 8 ticks, and length 24 gives max(6, 4) = 6.
         */
        boolean alive(long now) {
            if (current.phase() == PioneerCycle.BEAM)
                return age(now) < Math.max(20, current.age() + 3);
            return age(now) < Math.max(6D, Math.ceil(current.length() / 24D) + 3D);
        }
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        clean();
    }

    private static void clean() {
        ClientLevel level = Minecraft.getInstance().level;
        // Any change of level, including to or from null, discards all shots and beam particles.
        if (shotLevel.get() != level) {
            shots.clear();
            beams.clear();
            shotLevel = new WeakReference<>(level);
        }
        long now = System.nanoTime();
        shots.entrySet().removeIf(entry -> !entry.getValue().alive(now));
    }

    public static void receive(PioneerNetwork.Beam beam) {
        clean();
        if (Minecraft.getInstance().level == null || sprites == null)
            return;
        // Packets with non-finite values, or with an axis whose squared length is below .9 (not
        // close to unit), are dropped. NaN comparisons are false, so the isFinite checks are what
        // catch NaN.
        if (!Double.isFinite(beam.length()) || beam.axis().lengthSqr() < .9
                || !Double.isFinite(beam.from().lengthSqr()) || !Double.isFinite(beam.axis().lengthSqr()))
            return;
        // A repeated id shifts current into previous, so the renderer interpolates from the older
        // packet to the newer one.
        Shot shot = shots.get(beam.id());
        if (shot == null) {
            // Caps the map at 1024 entries. update does not reorder entries, so a long-lived shot
            // that keeps getting updates can still be the one evicted.
            if (shots.size() >= 1024)
                shots.remove(shots.keySet().iterator().next());
            shots.put(beam.id(), new Shot(beam));
        } else
            shot.update(beam);
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL)
            return;
        clean();
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || sprites == null || shots.isEmpty())
            return;
        // The projection and model-view are saved and replaced here, then restored in finally even
        // if drawing throws. The model-view stack is set to identity because the event's
        // model-view matrix is applied through the PoseStack instead.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity();
        try {
            client.getMainRenderTarget().bindWrite(false);
            RenderSystem.setProjectionMatrix(event.getProjectionMatrix(), sorting);
            PoseStack stack = new PoseStack();
            stack.mulPose(event.getModelViewMatrix());
            RenderType type = RenderType.entityTranslucentEmissive(TextureAtlas.LOCATION_PARTICLES);
            MultiBufferSource.BufferSource source = client.renderBuffers().bufferSource();
            BeamVertices buffer = new BeamVertices(source.getBuffer(type), stack.last());
            long now = System.nanoTime();
            // The game partial tick is the interpolation weight between the two packets,
            // independent of when they arrived.
            float delta = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            for (Shot shot : shots.values()) {
                // A BEAM age is clamped to 19.999, so the integer age stays at most 19 and the
                // fraction below 1 while the shot lingers past 20 ticks.
                double age = shot.current.phase() == PioneerCycle.BEAM
                        ? Math.min(19.999, shot.age(now))
                        : shot.age(now);
                // Builds a throwaway Beam with an interpolated origin and a renormalised axis. An
                // age of 7.4, for example, becomes integer age 7 with partial 0.4 passed to
                // render.
                PioneerNetwork.Beam beam = new PioneerNetwork.Beam(shot.current.id(),
                        shot.previous.from().lerp(shot.current.from(), delta),
                        shot.previous.axis().lerp(shot.current.axis(), delta).normalize(), shot.current.length(),
                        shot.current.phase(), (int) age);
                // A new particle is created per shot every frame purely to reuse its drawing code;
                // it is never added to the particle engine.
                new PioneerBeamParticle(beam, sprites, client.level).render(buffer, event.getCamera(),
                        (float) (age - Math.floor(age)));
            }
            // Flushes the buffered quads while the temporary projection is still active.
            source.endBatch(type);
        } finally {
            RenderSystem.setProjectionMatrix(projection, sorting);
            modelView.popMatrix();
        }
    }

    /**
     * Adapts the particle's vertex calls: each vertex is transformed by the pose and given no
     * overlay and an upward normal, which the entity translucent format needs but particle
     * rendering does not supply.
     */
    private record BeamVertices(VertexConsumer delegate, PoseStack.Pose pose) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(pose, x, y, z).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setNormal(pose, 0f, 1f, 0f);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            delegate.setColor(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }

        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(pose, x, y, z);
            return this;
        }
    }

    /**
     * Ponder scenes get their own particle at a fixed age, added to the ponder level instead of
     * the client particle engine.
     */
    static void addPonder(PioneerLaserEntity cannon, PonderLevel level, int age) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || sprites == null)
            return;
        level.addParticle(new PioneerBeamParticle(cannon, sprites, client.level, age));
    }

    public static void tick(PioneerLaserEntity cannon) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || cannon.getLevel() != client.level || sprites == null)
            return;
        // Nothing shows before the CHARGE phase.
        if (cannon.cycle.phase < PioneerCycle.CHARGE)
            return;
        // Skips cannons more than 160 blocks from the camera, compared as squared distances
        // (25600).
        if (client.gameRenderer.getMainCamera().getPosition().distanceToSqr(cannon.origin()) > 160 * 160D)
            return;
        WeakReference<PioneerBeamParticle> existing = beams.get(cannon);
        PioneerBeamParticle particle = existing == null ? null : existing.get();
        // A new particle is made when none is recorded, its reference was cleared, or it has died,
        // so each cannon has at most one tracked particle.
        if (particle == null || !particle.isAlive()) {
            particle = new PioneerBeamParticle(cannon, sprites);
            beams.put(cannon, new WeakReference<>(particle));
            client.particleEngine.add(particle);
        }
        // Sparks spawn on even cycle ticks during CHARGE or BEAM only, and not at all when the
        // particle setting is MINIMAL.
        if (cannon.cycle.age % 2 == 0 && (cannon.cycle.phase == PioneerCycle.CHARGE || cannon.cycle.phase == PioneerCycle.BEAM)
                && client.options.particles().get() != ParticleStatus.MINIMAL) {
            Vec3 start = cannon.origin(), axis = cannon.axis();
            // Builds a side vector perpendicular to the axis by crossing it with X; when the axis
            // is nearly parallel to X that cross is near zero, so Z is used instead. vertical then
            // completes the frame.
            Vec3 side = axis.cross(new Vec3(1, 0, 0));
            if (side.lengthSqr() < .01)
                side = axis.cross(new Vec3(0, 0, 1));
            side = side.normalize();
            Vec3 vertical = axis.cross(side).normalize();
            // The spark circles the origin at 0.7 radians per game tick, on a .3 radius while
            // charging and .38 while firing.
            double phase = cannon.getLevel().getGameTime() * .7;
            double radius = cannon.cycle.phase == PioneerCycle.CHARGE ? .3 : .38;
            Vec3 position = start.add(side.scale(Math.cos(phase) * radius))
                    .add(vertical.scale(Math.sin(phase) * radius));
            // Charging sparks drift inward at 8% of their offset per tick; beam sparks move along
            // the axis at .05 per tick.
            Vec3 movement = cannon.cycle.phase == PioneerCycle.CHARGE
                    ? start.subtract(position).scale(.08)
                    : axis.scale(.05);
            cannon.getLevel().addParticle(ParticleTypes.ELECTRIC_SPARK, position.x, position.y, position.z,
                    movement.x, movement.y, movement.z);
        }
    }
}
