/*
 * Client-side handling of warp messages and their visual and audio effects. receive sorts each
 * CompoundTag by its "Kind" string into arrival records, a tunnel, a cancel, a pose snap, map data
 * for an open WarpScreen, or a charge or departure effect keyed by id. State lives in static maps
 * and fields shared by every handler. Each unpaused client tick applies queued snaps, ages
 * arrivals and spawns charge particles and sounds. The render hooks expire effects, draw seal
 * quads and side sigils, draw the tunnel, hide the HUD, and shake the camera late in an onboard
 * charge.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.WarpJourney;
import com.welrelia.more_aero_links.WarpMotion;
import com.welrelia.more_aero_links.WarpTiming;
import com.welrelia.more_aero_links.mixin.WarpClientBodyAccess;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "more_aero_links", value = Dist.CLIENT)
public final class WarpClient {

    /**
     * One seal effect. x, y, z is the top centre of the column and bottom its lower Y. heading, in
     * radians, places the four side sigils. start is in milliseconds from System.nanoTime. fading
     * marks a departure rather than a charge, and aboard makes sounds play as non-positional UI
     * sounds.
     */
    record Effect(double x, double y, double z, double radius, double bottom, double heading, long start, boolean fading, boolean aboard) {
    }

    /**
     * A pose waiting for its sub-level to load client-side. tick seeds the interpolator snapshot,
     * and expires is a System.nanoTime deadline.
     */
    record Pending(Pose3d pose, int tick, long expires) {
    }

    /**
     * Records compare by value, so two Effects with equal components share one stage. Entries drop
     * once the stored Effect is no longer strongly reachable.
     */
    static final Map<Effect, Integer> soundStages = new WeakHashMap<>();
    static final Map<UUID, WarpConvoy> chargeConvoys = new HashMap<>();
    /**
     * Insertion order lets receive evict the oldest entry once more than four are held. Re-putting
     * an existing id keeps its original position.
     */
    static final Map<UUID, Effect> effects = new LinkedHashMap<>();
    static final Map<UUID, Pending> pending = new HashMap<>();
    static final Map<UUID, WarpArrival> arrivals = new LinkedHashMap<>();
    /**
     * Nanosecond deadline for the tunnel, consulted only after the transfer is confirmed.
     */
    static long tunnelEnd;
    /**
     * Millisecond deadline that drives the camera shake; 0 or any past value disables it.
     */
    static long chargeUntil;
    static UUID tunnelId;
    /**
     * Counts only unpaused ticks that have a level, and sets the every-2 and every-20 tick
     * cadences.
     */
    static int ticks;
    static WarpTunnelParticle tunnelParticle;
    static long renderFrame;

    @SubscribeEvent
    public static void frame(RenderFrameEvent.Pre event) {
        renderFrame++;
    }

    static final ResourceLocation SEAL = ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/effect/warp_seal.png");

    /**
     * Aboard effects play through the sound manager as UI sounds, so they stay audible anywhere on
     * the moving ship. Others play positionally at the effect's top centre in the BLOCKS category,
     * and only if a level exists.
     */
    private static void sound(Effect effect, SoundEvent sound, float volume, float pitch) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (effect.aboard) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
        } else if (level != null) {
            level.playLocalSound(effect.x, effect.y, effect.z, sound, SoundSource.BLOCKS, volume, pitch, false);
        }
    }

    /**
     * Ignores a repeat for the id whose tunnel is still active, so a duplicate message does not
     * restart the animation. Any older tunnel particle is removed before it is replaced. Any open
     * screen is closed, and the deadline is measured from the particle's own start time.
     */
    private static void startTunnel(CompoundTag data) {
        UUID id = data.getUUID("Id");
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        if (id.equals(tunnelId) && tunnelActive()) {
            return;
        }
        if (tunnelParticle != null) {
            tunnelParticle.remove();
        }
        tunnelId = id;
        tunnelParticle = new WarpTunnelParticle(minecraft.level, data);
        tunnelEnd = tunnelParticle.startedNanos + WarpTiming.TUNNEL_NANOS;
        minecraft.particleEngine.add(tunnelParticle);
        minecraft.setScreen(null);
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PORTAL_TRAVEL, 0.75f, 0.25f));
    }

    /**
     * Each branch returns after handling its kind. Anything unrecognised falls through to the
     * effect path below.
     */
    public static void receive(CompoundTag data) {
        Minecraft minecraft = Minecraft.getInstance();
        if (data.getString("Kind").equals("arrival")) {
            arrivals.put(data.getUUID("Id"), new WarpArrival(data));
            // Keeps at most four arrivals by dropping the first-inserted one.
            if (arrivals.size() > 4) {
                arrivals.remove(arrivals.keySet().iterator().next());
            }
            return;
        }
        if (data.getString("Kind").equals("tunnel")) {
            startTunnel(data);
            return;
        }
        // Cancel clears every per-id record. It stops camera shake only when the removed effect
        // was an aboard one.
        if (data.getString("Kind").equals("cancel")) {
            chargeConvoys.remove(data.getUUID("Id"));
            Effect cancelled = effects.remove(data.getUUID("Id"));
            arrivals.remove(data.getUUID("Id"));
            if (data.getUUID("Id").equals(tunnelId)) {
                stopTunnel();
            }
            if (cancelled != null && cancelled.aboard()) {
                chargeUntil = 0;
            }
            return;
        }
        if (data.getString("Kind").equals("snap")) {
            snap(data);
            return;
        }
        if (data.getString("Kind").equals("map")) {
            if (minecraft.screen instanceof WarpScreen warpScreen) {
                warpScreen.data(data);
            }
            return;
        }
        // Milliseconds, the same unit as Effect.start and chargeUntil.
        long now = System.nanoTime() / 1_000_000L;
        boolean moved = data.getBoolean("Moved");
        boolean onboard = data.getBoolean("Onboard");
        // Without BottomY, the column is assumed to reach 10 blocks below Y.
        Effect effect = new Effect(data.getDouble("X"), data.getDouble("Y"), data.getDouble("Z"), data.getDouble("Radius"),
                data.contains("BottomY") ? data.getDouble("BottomY") : data.getDouble("Y") - 10.0, data.getDouble("Heading"), now, moved, onboard);
        effects.put(data.getUUID("Id"), effect);
        // A charge tracks its convoy so that follow can move the seal with the ships. A departure
        // stays where the message put it.
        if (!moved) {
            chargeConvoys.put(data.getUUID("Id"), new WarpConvoy(data));
        } else {
            chargeConvoys.remove(data.getUUID("Id"));
        }
        if (effects.size() > 4) {
            effects.remove(effects.keySet().iterator().next());
        }
        sound(effect, moved ? SoundEvents.ENDERMAN_TELEPORT : SoundEvents.BEACON_ACTIVATE, 1.0f, moved ? 0.65f : 0.55f);
        if (moved) {
            // Departure burst of 120 motes spaced 3 degrees apart on the seal's rim, each thrown
            // outward at 0.09 per tick with a slight lift.
            for (int i = 0; i < 120; i++) {
                double angle = i * Math.PI * 2.0 / 120.0;
                spawn(effect.x + Math.cos(angle) * effect.radius, effect.y, effect.z + Math.sin(angle) * effect.radius,
                        Math.cos(angle) * 0.09, 0.025, Math.sin(angle) * 0.09, 22, 0.13f, false, angle, 0.0);
            }
        }
        // An observer who stayed behind loses any tunnel opened for this same id.
        if (moved && !onboard && data.getUUID("Id").equals(tunnelId)) {
            stopTunnel();
        }
        // A departure seen from aboard opens the tunnel or keeps the current one, and
        // confirmTransfer switches tunnelActive to its timed end. A charge seen from aboard arms
        // the camera shake until the charge time runs out.
        if (onboard) {
            if (moved) {
                startTunnel(data);
                tunnelParticle.confirmTransfer();
                chargeUntil = 0;
            } else {
                chargeUntil = now + WarpTiming.CHARGE_MILLIS;
            }
        }
    }

    /**
     * Snaps for another dimension are ignored, compared as the dimension's location string.
     */
    private static void snap(CompoundTag data) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !minecraft.level.dimension().location().toString().equals(data.getString("Dimension"))) {
            return;
        }
        // List type 10 reads compound entries and type 6 reads doubles. The 13 doubles are
        // position at 0 to 2, orientation at 3 to 6, rotation point at 7 to 9 and scale at 10 to
        // 12. Shorter or longer lists are skipped.
        for (Tag value : data.getList("Ships", 10)) {
            CompoundTag entry = (CompoundTag) value;
            ListTag pose = entry.getList("Pose", 6);
            if (pose.size() != 13) {
                continue;
            }
            Pose3d target = new Pose3d();
            target.position().set(pose.getDouble(0), pose.getDouble(1), pose.getDouble(2));
            target.orientation().set(pose.getDouble(3), pose.getDouble(4), pose.getDouble(5), pose.getDouble(6));
            target.rotationPoint().set(pose.getDouble(7), pose.getDouble(8), pose.getDouble(9));
            target.scale().set(pose.getDouble(10), pose.getDouble(11), pose.getDouble(12));
            pending.put(entry.getUUID("Id"), new Pending(target, data.getInt("Tick"), System.nanoTime() + 2_000_000_000L));
        }
        // Copied before applySnaps, which removes applied entries, so entities on every listed
        // body, and on earlier still-pending ones, are reset below.
        Set<UUID> snapped = new HashSet<>(pending.keySet());
        applySnaps();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            SubLevel body = WarpJourney.owner(entity);
            if (body != null && snapped.contains(body.getUniqueId())) {
                WarpMotion.resetEntity(entity);
            }
        }
    }

    /**
     * Retried each tick until the sub-level exists as a ClientSubLevel; otherwise the entry is
     * dropped once its two-second window passes.
     */
    private static void applySnaps() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        Iterator<Map.Entry<UUID, Pending>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Pending> entry = iterator.next();
            Pending pending = entry.getValue();
            SubLevel subLevel = SubLevelContainer.getContainer(minecraft.level).getSubLevel(entry.getKey());
            if (subLevel instanceof ClientSubLevel client) {
                // Logical, interpolated, last and render poses all take the target, and the
                // interpolation buffer is cleared first. This makes the body jump without blending
                // from its old pose. Velocities are zeroed and bounds recomputed for the new
                // position.
                client.logicalPose().set(pending.pose);
                client.getInterpolator().buffer.clear();
                ((Pose3d) client.getInterpolator().getInterpolatedPose()).set(pending.pose);
                client.getInterpolator().receiveSnapshot(pending.tick, pending.pose);
                client.updateLastPose();
                WarpClientBodyAccess access = (WarpClientBodyAccess) client;
                access.warp$renderPose().set(pending.pose);
                access.warp$velocity().zero();
                access.warp$angular().zero();
                client.forceUpdateGlobalBounds();
                client.forceUpdateBounds();
                iterator.remove();
            } else if (System.nanoTime() > pending.expires) {
                iterator.remove();
            }
        }
    }

    /**
     * Does nothing when there is no level or the mote sprites are not yet set.
     */
    static void spawn(double x, double y, double z, double vx, double vy, double vz, int life, float scale, boolean tunnel, double angle, double ringRadius) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && WarpMoteParticle.sprites != null) {
            minecraft.particleEngine.add(new WarpMoteParticle(minecraft.level, x, y, z, vx, vy, vz, life, scale, tunnel, angle, ringRadius));
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level, all client warp state is dropped. The tunnel particle reference is
        // cleared without calling remove.
        if (minecraft.level == null) {
            effects.clear();
            chargeConvoys.clear();
            pending.clear();
            arrivals.clear();
            tunnelParticle = null;
            chargeUntil = 0;
            tunnelEnd = 0;
            return;
        }
        // While paused nothing advances, including ticks, so particle cadence and sound timing
        // hold.
        if (minecraft.isPaused()) {
            return;
        }
        applySnaps();
        ticks++;
        long now = System.nanoTime() / 1_000_000L;
        // Each arrival's tick returns true when it should be discarded.
        arrivals.values().removeIf(arrival -> arrival.tick(now, ticks));
        for (Map.Entry<UUID, Effect> entry : effects.entrySet()) {
            // Partial 1.0 follows the convoy at its end-of-tick position. Fading effects and
            // charges older than the charge time spawn nothing here.
            Effect effect = follow(entry.getKey(), entry.getValue(), 1.0f);
            if (effect.fading || now - effect.start >= WarpTiming.CHARGE_MILLIS) {
                continue;
            }
            double age = (now - effect.start) / 1_000.0;
            // motes / 3 slots per turn means each angle is used three times, and i % 3 picks rings
            // at 0.55, 0.75 or 0.95 of the radius. For 27 motes and i = 10, the slot is 10 of 9
            // per turn on the 0.75 ring. Even motes turn at +0.5 rad/s and odd ones at -0.35.
            int motes = minecraft.options.particles().get() == ParticleStatus.MINIMAL ? 9 : 27;
            for (int i = 0; i < motes; i++) {
                double angle = i * Math.PI * 2.0 / (motes / 3) + age * (i % 2 == 0 ? 0.5 : -0.35);
                double ring = effect.radius * (0.55 + 0.2 * (i % 3));
                spawn(effect.x + Math.cos(angle) * ring, effect.y + 0.05, effect.z + Math.sin(angle) * ring,
                        -Math.sin(angle) * 0.05, 0.015, Math.cos(angle) * 0.05, 16, 0.08f, false, angle, 0.0);
            }
            // Every other tick, six motes rise from 2 blocks below the top at 0.45 of the radius.
            if (ticks % 2 == 0) {
                for (int i = 0; i < 6; i++) {
                    double angle = i * Math.PI / 3 + age * 0.2;
                    spawn(effect.x + Math.cos(angle) * effect.radius * 0.45, effect.y - 2.0, effect.z + Math.sin(angle) * effect.radius * 0.45,
                            0, 0.13, 0, 24, 0.09f, false, angle, 0.0);
                }
            }
            // The column is at least 4 blocks tall. growth ramps mote speed and size from 0.3 to
            // 1.0 over the first 7 seconds.
            double height = Math.max(4.0, effect.y - effect.bottom);
            double growth = 0.3 + 0.7 * Math.min(1.0, age / 7.0);
            int columnMotes = minecraft.options.particles().get() == ParticleStatus.MINIMAL ? 12 : 64;
            for (int i = 0; i < columnMotes; i++) {
                double fraction = (i + 0.5) / columnMotes;
                // A fixed angular step scatters successive motes around the circle. (i * 37 % 101)
                // / 100 gives a repeatable spread of ring fractions; for i = 3, 111 % 101 = 10
                // gives a ring of 0.365 of the radius. The % 1.0 on height wraps each mote back to
                // the bottom as it climbs 22% of the column per second.
                double angle = i * 2.399963 + age * 1.7;
                double ring = effect.radius * (0.3 + 0.65 * ((i * 37 % 101) / 100.0));
                double y = effect.bottom + height * ((fraction + age * 0.22) % 1.0);
                spawn(effect.x + Math.cos(angle) * ring, y, effect.z + Math.sin(angle) * ring,
                        -Math.sin(angle) * 0.04 * growth, 0.035, Math.cos(angle) * 0.04 * growth, 18, 0.045f + (float) growth * 0.035f, false, angle, 0.0);
            }
            // Twelve pillars at 0.85 of the radius each carry three motes a third of the height
            // apart, climbing 40% per second. A counter-rotating ring runs along the bottom.
            for (int i = 0; i < 12; i++) {
                double angle = i * Math.PI / 6 + age * 0.2;
                for (int layer = 0; layer < 3; layer++) {
                    double y = effect.bottom + height * ((age * 0.4 + layer / 3.0) % 1.0);
                    spawn(effect.x + Math.cos(angle) * effect.radius * 0.85, y, effect.z + Math.sin(angle) * effect.radius * 0.85,
                            0, 0.1, 0, 14, 0.11f, false, angle, 0.0);
                }
                double ringAngle = angle - age * 0.7;
                spawn(effect.x + Math.cos(ringAngle) * effect.radius, effect.bottom, effect.z + Math.sin(ringAngle) * effect.radius,
                        Math.sin(ringAngle) * 0.03, 0.035, -Math.cos(ringAngle) * 0.03, 18, 0.1f, false, ringAngle, 0.0);
            }
            // Sigils sit at heading plus multiples of 90 degrees, with sin on X and cos on Z. Each
            // mote circle uses the direction (cos, -sin), which is perpendicular to that offset,
            // so the circle stands vertically and tangent to the seal's rim. Sigil radius is 0.24
            // of the seal radius clamped to 1.4 through 9; a seal radius of 20 gives 4.8.
            for (int side = 0; side < 4; side++) {
                double anchor = effect.heading + side * Math.PI / 2;
                double cx = effect.x + Math.sin(anchor) * effect.radius;
                double cz = effect.z + Math.cos(anchor) * effect.radius;
                double cy = (effect.y + effect.bottom) * 0.5;
                double sigilRadius = Math.clamp(effect.radius * 0.24, 1.4, 9.0);
                int density = minecraft.options.particles().get() == ParticleStatus.MINIMAL ? 2 : 6;
                for (int i = 0; i < density; i++) {
                    double angle = i * Math.PI * 2 / density + age * (side % 2 == 0 ? 0.9 : -0.7);
                    spawn(cx + Math.cos(anchor) * Math.cos(angle) * sigilRadius, cy + Math.sin(angle) * sigilRadius,
                            cz - Math.sin(anchor) * Math.cos(angle) * sigilRadius, Math.sin(anchor) * 0.04, Math.sin(angle) * 0.025,
                            Math.cos(anchor) * 0.04, 16, 0.08f, false, angle, 0.0);
                }
            }
            // Once a second, chime and ambient sounds play with pitch rising as the charge ages.
            if (ticks % 20 == 0) {
                sound(effect, SoundEvents.AMETHYST_BLOCK_CHIME, 0.4f, (float) (0.6 + age * 0.12));
                sound(effect, SoundEvents.BEACON_AMBIENT, 0.35f, (float) (0.5 + age * 0.07));
            }
            // The stage is keyed by the stored record, not the followed copy, because follow
            // builds a new Effect each call. This way each threshold sound plays only once.
            int stage = soundStages.getOrDefault(entry.getValue(), 0);
            if (age >= 4.7 && stage < 1) {
                sound(effect, SoundEvents.RESPAWN_ANCHOR_CHARGE, 0.7f, 0.65f);
                stage = 1;
            }
            if (age >= 5.7 && stage < 2) {
                sound(effect, SoundEvents.END_PORTAL_SPAWN, 0.65f, 0.75f);
                stage = 2;
            }
            soundStages.put(entry.getValue(), stage);
        }
    }

    /**
     * For a charge whose convoy is known, the seal is rebuilt from the ships' bounds. The top sits
     * 3 above them and the bottom 2 below. Radius is 0.7 of the larger horizontal size plus 4, so
     * bounds 20 wide and 10 deep give 18. start, fading and aboard carry over so timing stays
     * continuous.
     */
    private static Effect follow(UUID id, Effect fallback, float partial) {
        WarpConvoy convoy = chargeConvoys.get(id);
        if (fallback.fading || convoy == null) {
            return fallback;
        }
        AABB bounds = convoy.bounds(partial);
        return new Effect(bounds.getCenter().x, bounds.maxY + 3.0, bounds.getCenter().z,
                Math.max(bounds.getXsize(), bounds.getZsize()) * 0.7 + 4.0, bounds.minY - 2.0,
                convoy.heading(partial), fallback.start, fallback.fading, fallback.aboard);
    }

    private static void stopTunnel() {
        tunnelEnd = 0;
        if (tunnelParticle != null) {
            tunnelParticle.remove();
        }
        tunnelParticle = null;
    }

    static boolean tunnelActive() {
        // Unconfirmed tunnels stay up until stopped; confirmed ones run until tunnelEnd.
        return tunnelParticle != null && (!tunnelParticle.transferConfirmed || System.nanoTime() < tunnelEnd);
    }

    /**
     * Only while the tunnel is unconfirmed, fully covering the view, and has ships to keep.
     */
    public static boolean hideExterior() {
        return tunnelActive() && !tunnelParticle.transferConfirmed  && tunnelParticle.cover() >= 0.999f && !tunnelParticle.convoy.ships.isEmpty();
    }

    public static boolean showEntity(Entity entity) {
        return !hideExterior() || tunnelParticle.convoy.contains(entity);
    }

    /**
     * When the exterior is hidden, a block entity stays visible only if its chunk belongs to a
     * plot of one of the convoy's ships. A chunk with no plot is hidden.
     */
    public static boolean showBlockEntity(BlockEntity entity) {
        if (!hideExterior()) {
            return true;
        }
        LevelPlot plot = SubLevelContainer.getContainer(Minecraft.getInstance().level).getPlot(new ChunkPos(entity.getBlockPos()));
        return plot != null && tunnelParticle.convoy.ships.contains(plot.getSubLevel().getUniqueId());
    }

    @SubscribeEvent
    public static void hideHud(RenderGuiEvent.Pre event) {
        if (tunnelActive()) {
            event.setCanceled(true);
        }
    }

    /**
     * Shakes only during the last 2000 ms before chargeUntil. Strength grows toward 0.2 degrees;
     * with 500 ms left it is 0.15. The 39 and 47 rad/s rates keep yaw and pitch out of step.
     */
    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        long remaining = chargeUntil - System.nanoTime() / 1_000_000L;
        if (remaining <= 0 || remaining >= 2_000L) {
            return;
        }
        double age = System.nanoTime() / 1_000_000_000.0;
        float strength = (float) (1.0 - remaining / 2_000.0) * 0.2f;
        event.setYaw(event.getYaw() + (float) Math.sin(age * 39.0) * strength);
        event.setPitch(event.getPitch() + (float) Math.sin(age * 47.0) * strength);
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        // The tunnel draws after the level. Seals and sigils draw after particles, and all other
        // stages are ignored.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            if (tunnelActive()) {
                tunnelParticle.world(event);
            }
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        long now = System.nanoTime() / 1_000_000L;
        // Expiry is here, not in tick: departures last 2 s and charges 8.5 s. Convoys of expired
        // effects are dropped with them.
        effects.entrySet().removeIf(entry -> now - entry.getValue().start > (entry.getValue().fading ? 2_000L : 8_500L));
        chargeConvoys.keySet().retainAll(effects.keySet());
        MultiBufferSource.BufferSource source = minecraft.renderBuffers().bufferSource();
        VertexConsumer buffer = source.getBuffer(RenderType.entityTranslucent(SEAL));
        PoseStack stack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        for (Map.Entry<UUID, Effect> entry : effects.entrySet()) {
            Effect effect = follow(entry.getKey(), entry.getValue(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
            // A departure fades from 1 to 0 over 2 s. A charge fades in over 1.6 s, and its seal
            // grows with alpha, never below 0.01 of full size.
            float alpha = effect.fading ? 1.0f - (now - effect.start) / 2_000.0f : Math.min(1.0f, (now - effect.start) / 1_600f);
            // Side 0 is the top seal, turning one degree per 150 ms; at 1500 ms it has turned 10
            // degrees. Side 1 is the bottom seal, turning the other way at one degree per 180 ms.
            for (int side = 0; side < 2; side++) {
                stack.pushPose();
                stack.translate(effect.x - camera.x, (side == 0 ? effect.y : effect.bottom) - camera.y, effect.z - camera.z);
                stack.mulPose(Axis.YP.rotationDegrees((now - effect.start) / (side == 0 ? 150f : -180f)));
                float radius = (float) effect.radius * Math.max(0.01f, alpha);
                float[][] quad = {{-radius, 0, -radius, 0, 0}, {-radius, 0, radius, 0, 1}, {radius, 0, radius, 1, 1}, {radius, 0, -radius, 1, 0}};
                for (float[] corner : quad) {
                    buffer.addVertex(stack.last(), corner[0], corner[1], corner[2]).setColor(1, 1, 1, alpha)
                            .setUv(corner[3], corner[4]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                            .setNormal(stack.last(), 0, 1, 0);
                }
                // The same quad is emitted again in reverse winding, 0.01 lower and with a
                // downward normal, so the seal shows from below as well as above.
                for (int i = 3; i >= 0; i--) {
                    float[] corner = quad[i];
                    buffer.addVertex(stack.last(), corner[0], corner[1] - 0.01f, corner[2]).setColor(1, 1, 1, alpha)
                            .setUv(corner[3], corner[4]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                            .setNormal(stack.last(), 0, -1, 0);
                }
                stack.popPose();
            }
        }
        // The seal batch is flushed before the lightning buffer is taken for the sigils.
        source.endBatch(RenderType.entityTranslucent(SEAL));
        VertexConsumer bolts = source.getBuffer(RenderType.lightning());
        for (Map.Entry<UUID, Effect> entry : effects.entrySet()) {
            Effect effect = follow(entry.getKey(), entry.getValue(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
            if (effect.fading) {
                continue;
            }
            float alpha = Math.min(1.0f, (now - effect.start) / 1_600f);
            double age = (now - effect.start) / 1_000.0;
            for (int side = 0; side < 4; side++) {
                double anchor = effect.heading + side * Math.PI / 2;
                stack.pushPose();
                stack.translate(
                        effect.x + Math.sin(anchor) * effect.radius - camera.x,
                        (effect.y + effect.bottom) * 0.5 - camera.y,
                        effect.z + Math.cos(anchor) * effect.radius - camera.z);
                // Rotating by the anchor angle gives each sigil a local frame facing out from the
                // seal's centre. Its size uses the same clamp as the particle sigils, scaled by
                // alpha.
                stack.mulPose(Axis.YP.rotation((float) anchor));
                WarpSideSigil.draw(bolts, stack, Math.clamp(effect.radius * 0.24, 1.4, 9.0) * Math.max(0.01, alpha), age, alpha, side);
                stack.popPose();
            }
        }
        source.endBatch(RenderType.lightning());
    }
}
