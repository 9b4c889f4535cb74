/*
 * Client-side state and drawing for a scope overlay that follows one locked living entity. receive
 * reads server snapshots: it counts the linked and online entries and adopts the first locked
 * target it finds. tick keeps that lock current. It resets on a level change, asks for fresh state
 * when the scope opens and every 20 ticks after that, checks line of sight every 5 ticks and
 * spawns motes. world runs at two render stages: at AFTER_LEVEL it projects the target's box to
 * the screen, and at AFTER_PARTICLES it draws rings around the target. render then draws the GUI
 * overlay from that projected rect. Every piece of state is a static field shared by these entry
 * points, so a change of gaze identity or level clears the lock for all of them.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AbyssLinks;
import com.welrelia.more_aero_links.AbyssNetwork;
import com.welrelia.more_aero_links.AbyssRay;
import com.welrelia.more_aero_links.AbyssScopeProjection;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.Sable;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Every member is static, so a client holds exactly one scope state, and every entry point reads
 * and writes the same fields.
 */
public final class AbyssScope {

    /**
     * Colours are plain 0xRRGGBB with no alpha byte; col adds the alpha before they are drawn.
     */
    private static final int INK = 0x0B0912;
    private static final int BONE = 0xD5C7DB;
    private static final int VIOLET = 0xAF6AEF;
    private static final int PALE = 0xE5C6FF;

    /**
     * Texture bound by the translucent entity render type for the ring segments drawn in world.
     */
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/particle/abyss_glow.png");

    /**
     * Held weakly so a level that has been left is not kept alive; tick compares it by reference
     * with the current level to detect a change.
     */
    private static WeakReference<ClientLevel> world = new WeakReference<>(null);
    /**
     * Identity of the scope in use; AbyssLinks.NONE means none, and requestState sends nothing in
     * that case.
     */
    private static UUID gaze = AbyssLinks.NONE;
    /**
     * A lock is identified by both entity id and UUID; target() requires both to match, so a
     * reused numeric id cannot keep a stale lock alive.
     */
    private static UUID lockedUuid = AbyssLinks.NONE;
    private static int lockedId = -1;
    /**
     * Set by requestLock; a snapshot naming this id within two seconds of pendingAt replays the
     * lock-on effect even when the lock did not change.
     */
    private static int pendingId = -1;
    /**
     * Counts from the last snapshot: linked is the number of entries and online the number flagged
     * Online. The status text shows no_link while linked is zero.
     */
    private static int online;
    private static int linked;
    /**
     * Counter advanced on each tick call; the modulo checks on it set the cadence of requests,
     * visibility checks and motes.
     */
    private static int ticks;
    /**
     * Time when scoping began; render fades the centre reticle in over 350 ms from here.
     */
    private static long opened;
    /**
     * Time of the latest lock change; it drives the ring fade-in, the capture bracket shrink and
     * the expanding pulse.
     */
    private static long lockStarted;
    private static long pendingAt;
    private static boolean wasScoping;
    /**
     * Line-of-sight result for the locked target, refreshed every 5 ticks; rings and the capture
     * frame are drawn only while it is true.
     */
    private static boolean visible;

    /**
     * Screen rect of the target in GUI-scaled pixels, written by world at AFTER_LEVEL. projectedId
     * records which entity it belongs to, so render never draws a rect left over from a previous
     * target.
     */
    private static AbyssScopeProjection.Rect projected;
    private static int projectedId = -1;

    /**
     * Only records the id and time; nothing is sent, and the value matters only if a snapshot for
     * the same id arrives within two seconds.
     */
    public static void requestLock(int target) {
        pendingId = target;
        pendingAt = System.nanoTime();
    }

    public static int lockedEntityId() {
        return lockedId;
    }

    public static AbyssScopeProjection.Rect targetFrame() {
        return projected;
    }

    /**
     * Snapshots are dropped when there is no player or level, or when AbyssNetwork.authorized
     * returns empty for the snapshot's Gaze UUID.
     */
    public static void receive(AbyssNetwork.Snapshot packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || AbyssNetwork.authorized(mc.player, packet.data().getUUID("Gaze")).isEmpty()) return;
        UUID gazeId = packet.data().getUUID("Gaze");
        // Switching to another gaze identity drops the old lock before the new entries are read.
        if (!gazeId.equals(gaze)) { gaze = gazeId; clearLock(); }
        ListTag entries = packet.data().getList("Entries", Tag.TAG_COMPOUND);
        linked = entries.size();
        online = 0;
        int targetId = -1;
        UUID targetUuid = AbyssLinks.NONE;
        for (Tag raw : entries) {
            CompoundTag entry = (CompoundTag) raw;
            if (entry.getBoolean("Online")) online++;
            // Only the first locked entry that carries a TargetId is taken. If entries 2 and 4 are
            // both locked, entry 2 wins.
            if (targetId < 0 && entry.getBoolean("Locked") && entry.hasUUID("TargetId")) {
                targetId = entry.getInt("TargetEntity");
                targetUuid = entry.getUUID("TargetId");
            }
        }
        // With no locked entry, the counts above are kept but the lock and projected frame are
        // dropped.
        if (targetId < 0) { clearLock(); return; }
        // a fresh lock, or a recent re-request of the same target, replays the lock-on effect
        boolean changed = targetId != lockedId || !targetUuid.equals(lockedUuid)
                || targetId == pendingId && System.nanoTime() - pendingAt < 2_000_000_000L;
        lockedId = targetId;
        lockedUuid = targetUuid;
        // Example: requestLock(42) at time T and then a snapshot locking 42 at T+1.5 s gives
        // changed = true, restarting lockStarted and clearing pendingId. The same snapshot at
        // T+2.5 s leaves the effect alone.
        if (changed) {
            lockStarted = System.nanoTime();
            pendingId = -1;
            LivingEntity e = target();
            // Burst of 14 motes spaced evenly around the target, 2π/14 apart, all at half its
            // height.
            if (e != null) for (int i = 0; i < 14; i++) mote(e, i, 14, true);
        }
    }

    /**
     * Also forgets the projected rect and the visibility flag, so nothing from the old target is
     * drawn on the next frame.
     */
    private static void clearLock() {
        lockedId = -1;
        lockedUuid = AbyssLinks.NONE;
        projected = null;
        projectedId = -1;
        visible = false;
    }

    /**
     * Returns null unless the id resolves to a living entity that is alive, not removed and has
     * the locked UUID; every drawing path starts from this check.
     */
    private static LivingEntity target() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getEntity(lockedId) instanceof LivingEntity living
                && living.isAlive() && !living.isRemoved() && living.getUUID().equals(lockedUuid) ? living : null;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ticks++;
        // Reference comparison; entering a new level, or leaving to none, resets gaze, lock,
        // counts and the scoping edge.
        if (world.get() != mc.level) {
            world = new WeakReference<>(mc.level);
            gaze = AbyssLinks.NONE;
            clearLock();
            wasScoping = false;
            linked = 0;
            online = 0;
        }
        boolean scoping = AbyssClient.scoping();
        if (scoping) {
            UUID active = AbyssLinks.identity(mc.player.getUseItem(), false);
            // Swapping to a scope item with a different identity starts over with empty counts
            // until the next snapshot arrives.
            if (!active.equals(gaze)) { gaze = active; clearLock(); linked = 0; online = 0; }
            // The first tick of scoping asks for state at once; after that a request goes out on
            // ticks divisible by 20, for example ticks 40, 60 and 80.
            if (!wasScoping) { opened = System.nanoTime(); requestState(); }
            else if (ticks % 20 == 0) requestState();
            LivingEntity target = target();
            // A lock whose entity can no longer be resolved is cleared here, not left waiting for
            // the server.
            if (lockedId >= 0 && target == null) clearLock();
            if (target != null && ticks % 5 == 0) {
                Vec3 eye = mc.player.getEyePosition();
                Vec3 p = Sable.HELPER.projectOutOfSubLevel(mc.level, target.getBoundingBox().getCenter());
                // The target counts as visible when the ray from the eye ends within 0.3 blocks of
                // the box centre; 0.09 is 0.3 squared.
                visible = AbyssRay.clip(mc.level, eye, p, mc.player).getLocation().distanceToSqr(p) < 0.09;
            }
            // Every 4 ticks two trail motes are placed at indices ticks and ticks+13 out of 37, so
            // successive motes walk around the target.
            if (target != null && visible && ticks % 4 == 0)
                for (int i = 0; i < 2; i++) mote(target, ticks + i * 13, 37, false);
        } else {
            // Leaving the scope drops the projected rect so a stale frame cannot show when it is
            // next opened.
            projected = null;
            projectedId = -1;
        }
        wasScoping = scoping;
    }

    /**
     * Nothing is sent while no scope identity is known.
     */
    private static void requestState() {
        if (!gaze.equals(AbyssLinks.NONE))
            PacketDistributor.sendToServer(new AbyssNetwork.Request(gaze, AbyssLinks.NONE, 0, -1));
    }

    /**
     * The angle is 2π·index/count, and the radius is 0.65 of the box width but at least 0.4; a
     * 0.6-wide target gives 0.39, so 0.4 is used.
     */
    private static void mote(LivingEntity target, int index, int count, boolean burst) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !AbyssClient.scoping()) return;
        double angle = Math.PI * 2 * index / count;
        double radius = Math.max(target.getBbWidth() * 0.65, 0.4);
        // index % 9 runs from 0 to 8, so phase runs from 0 to 1 and trail motes sit between 0.15
        // and 0.85 of the target's height.
        double phase = index % 9 / 8.0;
        double y = burst ? target.getBbHeight() * 0.5 : target.getBbHeight() * (0.15 + 0.7 * phase);
        Vec3 pos = target.position().add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
        pos = Sable.HELPER.projectOutOfSubLevel(mc.level, pos);
        mc.level.addParticle(new DustParticleOptions(new Vector3f(0.64F, 0.29F, 0.94F), burst ? 0.9F : 0.65F),
                pos.x, pos.y, pos.z, 0, 0.008, 0);
    }

    /**
     * Returns at once unless scoping with a resolvable target; both stages below share that check.
     */
    public static void world(RenderLevelStageEvent event) {
        if (!AbyssClient.scoping()) return;
        Minecraft mc = Minecraft.getInstance();
        LivingEntity target = target();
        if (target == null) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // The box is shifted by the gap between the interpolated and current positions, so the
            // frame follows the target within the partial tick.
            AABB frame = target.getBoundingBox().move(target.getPosition(partial).subtract(target.position()));
            Vec3 camera = event.getCamera().getPosition();
            float[][] corners = new float[8][3];
            int out = 0;
            // The eight box corners are taken in x-then-y-then-z order, each mapped with
            // projectOutOfSubLevel and made relative to the camera.
            for (double x : new double[]{frame.minX, frame.maxX}) for (double y : new double[]{frame.minY, frame.maxY})
                for (double z : new double[]{frame.minZ, frame.maxZ}) {
                    Vec3 p = Sable.HELPER.projectOutOfSubLevel(mc.level, new Vec3(x, y, z)).subtract(camera);
                    corners[out++] = new float[]{(float) p.x, (float) p.y, (float) p.z};
                }
            // The projection matrix is multiplied by the model-view matrix so camera-relative
            // corners go straight to clip space; the result is in GUI-scaled pixels.
            projected = AbyssScopeProjection.project(corners, new Matrix4f(event.getProjectionMatrix()).mul(event.getModelViewMatrix()),
                    mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
            projectedId = target.getId();
        }
        // Rings are drawn only while the line-of-sight flag from tick is set.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES && visible) {
            PoseStack poseStack = event.getPoseStack();
            Vec3 camera = event.getCamera().getPosition();
            Vec3 pos = Sable.HELPER.projectOutOfSubLevel(mc.level, target.getPosition(partial));
            poseStack.pushPose();
            poseStack.translate(pos.x - camera.x, pos.y - camera.y, pos.z - camera.z);
            RenderType type = RenderType.entityTranslucent(GLOW);
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            VertexConsumer vertices = buffers.getBuffer(type);
            double elapsed = (System.nanoTime() - lockStarted) / 1_000_000_000.0;
            // Ring opacity ramps from 0 to 1 over one third of a second; at 0.1 s, lock is 0.3 and
            // vertex alpha is 0.24.
            float lock = (float) Math.min(1.0, elapsed * 3.0);
            float radius = Math.max(0.36F, target.getBbWidth() * 0.7F);
            int steps = 64;
            for (int ring = 0; ring < 2; ring++) {
                // One ring sits just above the feet and one just above the top of the box.
                float y = ring == 0 ? 0.09F : target.getBbHeight() + 0.12F;
                for (int i = 0; i < steps; i++) {
                    // Of the 64 segments, those with i % 16 from 12 to 15 are skipped, leaving
                    // four dashes of 12 segments separated by gaps of 4.
                    if (i % 16 >= 12) continue;
                    // The two rings turn in opposite directions, at 0.3 and 0.22 radians per
                    // second.
                    double angle = Math.PI * 2 * i / steps + (ring == 0 ? elapsed * 0.3 : -elapsed * 0.22);
                    double next = angle + Math.PI * 2 / steps;
                    // The radius pulses by ±4% at two radians per second.
                    float scale = radius * (1.0F + 0.04F * (float) Math.sin(elapsed * 2.0));
                    float width = 0.014F;
                    float[][] face = {
                            {(float) Math.cos(angle) * (scale - width), y, (float) Math.sin(angle) * (scale - width)},
                            {(float) Math.cos(next) * (scale - width), y, (float) Math.sin(next) * (scale - width)},
                            {(float) Math.cos(next) * (scale + width), y, (float) Math.sin(next) * (scale + width)},
                            {(float) Math.cos(angle) * (scale + width), y, (float) Math.sin(angle) * (scale + width)}
                    };
                    // emitted in both windings so the segment is visible from above and below
                    for (int idx = 0; idx < 4; idx++) vertex(vertices, poseStack, face[idx], idx, 0.8F * lock);
                    for (int idx = 3; idx >= 0; idx--) vertex(vertices, poseStack, face[idx], idx, 0.8F * lock);
                }
            }
            poseStack.popPose();
            // Flushes this render type at once so the rings draw at this stage and not in a later
            // batch.
            buffers.endBatch(type);
        }
    }

    /**
     * UVs map corner 0 to (0,0), 1 to (1,0), 2 to (1,1) and 3 to (0,1), so each segment stretches
     * the whole texture; the colour is fixed, lighting full bright and the normal points up.
     */
    private static void vertex(VertexConsumer consumer, PoseStack poseStack, float[] point, int corner, float alpha) {
        consumer.addVertex(poseStack.last(), point[0], point[1], point[2]).setColor(0.78F, 0.44F, 1.0F, alpha)
                .setUv(corner == 0 || corner == 3 ? 0 : 1, corner < 2 ? 0 : 1).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(poseStack.last(), 0, 1, 0);
    }

    /**
     * Alpha from 0 to 1 becomes a truncated, clamped byte above the RGB; col(PALE, 0.5F) gives
     * 127, so 0x7FE5C6FF.
     */
    private static int col(int rgb, float alpha) {
        return Math.clamp((int)(alpha * 255), 0, 255) << 24 | rgb & 0xFFFFFF;
    }

    private static void quad(GuiGraphics g, int color, float... vertices) {
        // signed area decides the winding, so points may be given in either order
        float area = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            area += vertices[i * 2] * vertices[j * 2 + 1] - vertices[j * 2] * vertices[i * 2 + 1];
        }
        // Expects exactly eight floats as four x,y pairs; a positive shoelace sum makes the points
        // go out in reverse.
        VertexConsumer c = g.bufferSource().getBuffer(RenderType.gui());
        for (int n = 0; n < 4; n++) {
            int i = area > 0 ? 3 - n : n;
            c.addVertex(g.pose().last().pose(), vertices[i * 2], vertices[i * 2 + 1], 0).setColor(color);
        }
    }

    /**
     * About one segment per two units of arc length, with at least one. A full circle of radius
     * 100 has 2π·100/2 ≈ 314.2, so 315 quads.
     */
    private static void arc(GuiGraphics g, float x, float y, float radius, float width, double start, double sweep, int color) {
        int steps = Math.max(1, (int)Math.ceil(Math.abs(sweep) * radius / 2));
        double delta = sweep / steps;
        for (int i = 0; i < steps; i++) {
            double a = start + delta * i;
            double b = a + delta;
            float r0 = radius - width / 2, r1 = radius + width / 2;
            quad(g, color, x + (float)Math.cos(a) * r0, y + (float)Math.sin(a) * r0, x + (float)Math.cos(b) * r0, y + (float)Math.sin(b) * r0,
                    x + (float)Math.cos(b) * r1, y + (float)Math.sin(b) * r1, x + (float)Math.cos(a) * r1, y + (float)Math.sin(a) * r1);
        }
    }

    /**
     * The offset is the unit perpendicular times half the width. Segments shorter than 0.001 are
     * skipped, since the divide by length would blow up.
     */
    private static void line(GuiGraphics g, float ax, float ay, float bx, float by, float width, int color) {
        float length = (float)Math.hypot(bx - ax, by - ay);
        if (length < 0.001) return;
        float nx = -(by - ay) / length * width / 2, ny = (bx - ax) / length * width / 2;
        quad(g, color, ax + nx, ay + ny, bx + nx, by + ny, bx - nx, by - ny, ax - nx, ay - ny);
    }

    /**
     * Points go top, right, bottom, left around the centre; radius is the half-diagonal.
     */
    private static void diamond(GuiGraphics g, float x, float y, float radius, int color) {
        quad(g, color, x, y - radius, x + radius, y, x, y + radius, x - radius, y);
    }

    private static void text(GuiGraphics g, String key, int x, int y, int color, Object... args) {
        g.drawCenteredString(Minecraft.getInstance().font, Component.translatable(key, args), x, y, color);
    }

    /**
     * Drawing uses a virtual canvas 360 units tall. With a GUI height of 240 and width of 427,
     * scale is 2/3, width becomes 640 and r = min(278, 134) = 134.
     */
    public static void render(GuiGraphics g, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        float scale = g.guiHeight() / 360.0F;
        int width = Math.round(g.guiWidth() / scale), height = 360;
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1);
        float cx = width / 2.0F, cy = height / 2.0F;
        float r = Math.min(width / 2.0F - 42, height / 2.0F - 46);
        double t = System.nanoTime() / 1_000_000_000.0;
        // Reticle fade-in factor rising from 0 to 1 over 350 ms after the scope opened.
        float hold = (float)Math.clamp((System.nanoTime() - opened) / 350_000_000.0, 0, 1);
        float flicker = (float)(0.5 + 0.5 * Math.sin(t * 1.7));
        LivingEntity target = target();
        LivingEntity candidate = AbyssNetwork.pick(mc.player);
        boolean locked = target != null;
        // The capture frame is drawn before the dark mask so that any part outside the circle is
        // covered. Dividing by scale turns GUI pixels into canvas units.
        if (locked && visible && projected != null && projectedId == lockedId)
            capture(g, new AbyssScopeProjection.Rect(projected.left() / scale, projected.top() / scale,
                    projected.right() / scale, projected.bottom() / scale), cx, cy, r, t);
        // Each row is masked outside the chord of the circle; with r = 134 and dy = 0.5, span is
        // 133, leaving cx−133 to cx+133 open.
        for (int y = 0; y < height; y++) {
            double dy = y + 0.5 - cy;
            int span = Math.abs(dy) < r ? (int)Math.sqrt(r * r - dy * dy) : 0;
            g.fill(0, y, (int)cx - span, y + 1, 0xFF0B0912);
            g.fill((int)cx + span, y, width, y + 1, 0xFF0B0912);
        }
        arc(g, cx, cy, r - 2, 5, 0, Math.PI * 2, col(0x1D092D, 0.42F));
        arc(g, cx, cy, r + 7, 13, 0, Math.PI * 2, 0xFF201929);
        arc(g, cx, cy, r + 16, 2, 0, Math.PI * 2, 0xFF43324F);
        arc(g, cx, cy, r + 4, 2, 0, Math.PI * 2, 0xFF746080);
        arc(g, cx, cy, r + 0.5F, 1, 0, Math.PI * 2, col(PALE, 0.6F + 0.2F * flicker));
        // Thirty-two bezel segments, each π/16 wide less 0.018 at both ends. Every fourth is
        // brightest, the other even ones mid-tone and the odd ones dark.
        for (int i = 0; i < 32; i++) {
            double start = Math.PI * i / 16 + 0.018;
            double sweep = Math.PI / 16 - 0.036;
            arc(g, cx, cy, r + 10, 5, start, sweep, 0xFF000000 | (i % 4 == 0 ? 0xD5C3D8 : i % 2 == 0 ? 0x87798F : 0x665770));
            arc(g, cx, cy, r + 13, 1, start, sweep, col(BONE, 0.45F));
            double mid = start + sweep / 2;
            diamond(g, cx + (float)Math.cos(mid) * (r + 10), cy + (float)Math.sin(mid) * (r + 10), 1, col(VIOLET, 0.85F));
            // This holds for 8 of the 32 segments, each getting an outward spike with a highlight
            // line.
            if (i % 4 == 2) {
                float a = r + 15, b = r + 24, cs = (float)Math.cos(mid), sn = (float)Math.sin(mid);
                float ox = -sn * 4, oy = cs * 4;
                quad(g, 0xFF42304E, cx + cs * a + ox, cy + sn * a + oy, cx + cs * b, cy + sn * b,
                        cx + cs * a - ox, cy + sn * a - oy, cx + cs * (a - 3), cy + sn * (a - 3));
                line(g, cx + cs * (a + 1), cy + sn * (a + 1), cx + cs * (b - 2), cy + sn * (b - 2), 1, 0xFFB59BC7);
            }
        }
        // There are 120 ticks, 3° apart. Every tenth is bright and 6 units long, every fifth 4,
        // and the rest 2, all measured inward from r−8.
        for (int i = 0; i < 120; i++) {
            double a = Math.PI * i / 60;
            float x0 = cx + (float)Math.cos(a) * (r - 8), y0 = cy + (float)Math.sin(a) * (r - 8);
            float x1 = cx + (float)Math.cos(a) * (r - (i % 10 == 0 ? 14 : i % 5 == 0 ? 12 : 10));
            float y1 = cy + (float)Math.sin(a) * (r - (i % 10 == 0 ? 14 : i % 5 == 0 ? 12 : 10));
            line(g, x0, y0, x1, y1, 1, col(i % 10 == 0 ? BONE : 0x8D5BAD, i % 10 == 0 ? 0.72F : 0.34F));
        }
        // Three pairs of short arcs, 120° apart, turning slowly in opposite directions.
        for (int i = 0; i < 3; i++) {
            arc(g, cx, cy, r - 18, 2, t * 0.08 + i * Math.PI * 2 / 3, 0.42, col(VIOLET, 0.35F + 0.2F * flicker));
            arc(g, cx, cy, r - 22, 1, -t * 0.05 + i * Math.PI * 2 / 3, 0.22, col(PALE, 0.35F));
        }
        // side is −1 then 1, so every shape in this block is mirrored across the vertical centre.
        for (int side : new int[]{-1, 1}) {
            quad(g, 0xFF4C3A58, cx + side * 35, cy - r - 6, cx + side * 63, cy - r - 21, cx + side * 83, cy - r - 25, cx + side * 61, cy - r + 10);
            line(g, cx + side * 35, cy - r - 6, cx + side * 63, cy - r - 21, 2, 0xFFC9B6D1);
            line(g, cx + side * 63, cy - r - 21, cx + side * 81, cy - r - 25, 1, 0xFFE1CCE8);
            line(g, cx + side * 50, cy - r - 2, cx + side * 69, cy - r - 16, 1, col(VIOLET, 0.4F + 0.35F * flicker));
            float wx = cx + side * (r + 33);
            line(g, wx, cy - 40, wx - side * 13, cy - 15, 2, 0xFF82668F);
            line(g, wx - side * 13, cy - 15, wx - side * 13, cy + 15, 3, 0xFFA99AAF);
            line(g, wx - side * 13, cy + 15, wx, cy + 40, 2, 0xFF82668F);
            diamond(g, wx, cy, 6, 0xFF624173);
            diamond(g, wx, cy, 3, col(PALE, 0.6F + 0.3F * flicker));
            for (int i = 0; i < 7; i++) {
                float y = cy - 24 + i * 8, waveLength = side * (float)(4 + 4 * Math.sin(t * 1.4 + i * 0.85));
                line(g, wx + side * 15, y, wx + side * 15 + waveLength, y, 2, col(VIOLET, 0.25F + i * 0.08F));
            }
        }
        g.fill((int)cx - 51, 8, (int)cx + 51, 25, 0xDD17101F);
        text(g, "gui.more_aero_links.gaze.scope_title", (int)cx, 12, 0xFFE1D2EB);
        diamond(g, cx, cy - r - 5, 5, 0xFF735181);
        diamond(g, cx, cy - r - 5, 2, col(PALE, 0.8F + 0.2F * flicker));
        line(g, cx - 57, cy + r + 13, cx - 13, cy + r + 13, 1, 0xFF563765);
        line(g, cx + 13, cy + r + 13, cx + 57, cy + r + 13, 1, 0xFF563765);
        diamond(g, cx, cy + r + 13, 3, 0xFFC58DEE);
        // The accent colour reports state in priority order: locked, then a candidate under the
        // crosshair, then idle.
        int accent = locked ? PALE : candidate != null ? 0xCA86FA : 0x8A6FA3;
        float spread = candidate != null ? 12 : 9;
        for (int i = 0; i < 4; i++) arc(g, cx, cy, spread, 1, i * Math.PI / 2 + 0.3, 0.7, col(accent, 0.85F * hold));
        float gap = 3 + flicker;
        for (int side : new int[]{-1, 1}) {
            line(g, cx - 13, cy, cx, cy + side * gap, 1, col(accent, 0.48F));
            line(g, cx, cy + side * gap, cx + 13, cy, 1, col(accent, 0.48F));
        }
        line(g, cx, cy - 2, cx, cy + 2, 1.2F, 0xFF000000 | accent);
        // no_link takes precedence, so a lock still reads as no link while the last snapshot had
        // zero entries.
        text(g, linked == 0 ? "gui.more_aero_links.gaze.no_link" : locked ? "gui.more_aero_links.gaze.locked"
                : candidate != null ? "gui.more_aero_links.gaze.acquiring" : "gui.more_aero_links.gaze.searching",
                (int)cx, height - 28, 0xFFD7B5ED);
        text(g, "gui.more_aero_links.gaze.scope", (int)cx, height - 12, 0xFF927AA7);
        // Side readouts appear only when the canvas is wider than 400 units, where there is room
        // beside the bezel.
        if (width > 400) {
            text(g, "gui.more_aero_links.gaze.scope_network", (int)(cx - r - 57), (int)cy + 62, 0xFF9E86AF, online, linked);
            text(g, "gui.more_aero_links.gaze.scope_depth", (int)(cx + r + 57), (int)cy + 62, 0xFF9E86AF);
        }
        g.pose().popPose();
    }

    /**
     * The margin shrinks quadratically from 19 to 4 over 0.65 s; at 0.325 s eased is 0.5, giving 4
     * + 15·0.25 = 7.75.
     */
    private static void capture(GuiGraphics g, AbyssScopeProjection.Rect frame, float cx, float cy, float radius, double t) {
        double elapsed = (System.nanoTime() - lockStarted) / 1_000_000_000.0;
        float eased = (float)Math.clamp(elapsed / 0.65, 0, 1);
        float inset = 4 + 15 * (1 - eased) * (1 - eased);
        float left = frame.left() - inset, right = frame.right() + inset;
        float top = frame.top() - inset, bottom = frame.bottom() + inset;
        // Frames smaller than 8 units in either direction are not drawn.
        if (right - left < 8 || bottom - top < 8) return;
        // Bracket arms are 18% of the shorter side, capped at 15; a 60 by 40 frame gives 7.2.
        float length = Math.min(15, Math.min(right - left, bottom - top) * 0.18F);
        int color = col(PALE, 0.72F + 0.18F * (float)Math.sin(t * 2));
        for (int sx : new int[]{-1, 1}) for (int sy : new int[]{-1, 1}) {
            float px = sx < 0 ? left : right, py = sy < 0 ? top : bottom;
            line(g, px, py, px - sx * length, py, 1.5F, color);
            line(g, px, py, px, py - sy * length, 1.5F, color);
            diamond(g, px, py, 1.5F, col(VIOLET, 0.8F));
        }
        float ax = (left + right) / 2, ay = (top + bottom) / 2;
        // For the first 0.85 s a ring grows from 0.82 to 1.17 times the frame's half-size while
        // fading out.
        if (elapsed < 0.85) {
            float k = (float)(elapsed / 0.85);
            arc(g, ax, ay, Math.max(right - left, bottom - top) / 2 * (0.82F + 0.35F * k), 1.5F, 0, Math.PI * 2, col(VIOLET, (1 - k) * 0.7F));
        }
        float label = bottom + 8;
        // distance label only while it stays inside the scope circle
        if ((ax - cx) * (ax - cx) + (label - cy) * (label - cy) < (radius - 22) * (radius - 22)) {
            Minecraft mc = Minecraft.getInstance();
            LivingEntity target = target();
            if (target != null) {
                // Locale.ROOT keeps the decimal point a dot whatever the player's locale is.
                String text = String.format(Locale.ROOT, "%.1f m", mc.player.distanceTo(target));
                g.fill((int)ax - 26, (int)label - 2, (int)ax + 26, (int)label + 10, 0xAA160D21);
                g.drawCenteredString(mc.font, text, (int)ax, (int)label, 0xFFCDA9E8);
            }
        }
    }
}
