/*
 * Draws the redstone laser as camera-facing quads written straight into the vertex buffer, in a
 * mode picked by the constructor: a recorded network shot, a charge ball following a live cannon,
 * or a Ponder copy drawing both from the cannon's own cycle. render() reads origin, axis, length,
 * phase and age from the shot or live from the cannon, draws pulse or beam geometry for shots and
 * Ponder, and adds the phase-dependent muzzle glow whenever there is no shot. ray() and glow()
 * build their shapes through quad().
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.PioneerCycle;
import com.welrelia.more_aero_links.PioneerLaserEntity;
import com.welrelia.more_aero_links.PioneerNetwork;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Redstone laser visuals: a network shot (pulse bolt or heavy beam), the muzzle charge ball of a live cannon, or both in Ponder. */
public final class PioneerBeamParticle extends TextureSheetParticle {
    /**
     * Set only for a network shot; when null, every value render() needs comes from source, which
     * is then non-null.
     */
    private final PioneerNetwork.Beam shot;
    private final PioneerLaserEntity source;
    /**
     * True only for the Ponder constructor, which makes tick() count age instead of checking the
     * cannon.
     */
    private final boolean ponder;

    // One shot drawn once, straight into PioneerEffects' buffer; the fraction passed to render is the shot's sub-tick age
    public PioneerBeamParticle(PioneerNetwork.Beam shot, SpriteSet sprites, ClientLevel level) {
        this(level, shot.from(), shot, null, false, 1, sprites);
    }

    // Charge ball tied to the cannon while it charges, fires and cools
    public PioneerBeamParticle(PioneerLaserEntity source, SpriteSet sprites) {
        this((ClientLevel) source.getLevel(), source.origin(), null, source, false, Integer.MAX_VALUE, sprites);
    }

    // Ponder: no packets there, so the cannon's own cycle draws ball and beam for `age` ticks
    public PioneerBeamParticle(PioneerLaserEntity source, SpriteSet sprites, ClientLevel level, int age) {
        this(level, source.origin(), null, source, true, age, sprites);
    }

    private PioneerBeamParticle(ClientLevel level, Vec3 at, PioneerNetwork.Beam shot, PioneerLaserEntity source,
            boolean ponder, int lifetime, SpriteSet sprites) {
        super(level, at.x, at.y, at.z);
        this.shot = shot;
        this.source = source;
        this.ponder = ponder;
        // The live charge ball gets Integer.MAX_VALUE because it ends only through the checks in
        // tick(), which never calls the parent tick.
        this.lifetime = lifetime;
        hasPhysics = false;
        gravity = 0;
        // Age 0 of lifetime 1 picks the first sprite of the set; tick() never changes it.
        setSprite(sprites.get(0, 1));
    }

    @Override
    public void tick() {
        if (ponder) {
            if (age++ >= lifetime) remove();
            return;
        }
        // The ball is dropped when the cannon is gone, its cycle is back before CHARGE, the player
        // has changed level, or the camera is more than 160 blocks away, compared squared against
        // 25600.
        if (source.isRemoved() || source.cycle.phase < PioneerCycle.CHARGE || Minecraft.getInstance().level != level
                || Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().distanceToSqr(source.origin()) > 160 * 160D) {
            remove();
            return;
        }
        Vec3 origin = source.origin();
        // Following the cannon keeps the particle's position and bounding box at the muzzle.
        setPos(origin.x, origin.y, origin.z);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partial) {
        Vec3 from = shot != null ? shot.from() : source.origin(), axis = shot != null ? shot.axis() : source.axis();
        double length = shot != null ? shot.length() : source.beamLength;
        int phase = shot != null ? shot.phase() : source.cycle.phase;
        float t = (shot != null ? shot.age() : source.cycle.age) + partial;
        // Beam geometry is drawn only for a shot or in Ponder; a live charge ball draws just the
        // glow below.
        if (shot != null || ponder) {
            if (phase == PioneerCycle.PULSE) {
                // Bolt flying about 24 blocks a tick, leaving a trail that fades until three ticks after it lands
                double head = Math.min(length, t * 24), tail = Math.min(head, Math.max(0, t * 24 - 8));
                // For a 48-block shot at t = 1 the head is at 24 and the tail at 16; fade is 1 -
                // 1/(2 + 3) = 0.8, reaching 0 three ticks after the bolt lands at t = 2.
                float fade = (float) Math.clamp(1 - t / (length / 24 + 3), 0, 1);
                ray(buffer, camera, from, from.add(axis.scale(head)), .04, .2f * fade, .5f * fade);
                // Over the thin faded line from the muzzle, a wider, brighter trail runs from tail
                // to head.
                ray(buffer, camera, from.add(axis.scale(tail)), from.add(axis.scale(head)), .09, .35f, .9f);
                if (t < 2) glow(buffer, camera, from, .3f * (1 - t / 2), .8f);
            } else if (phase == PioneerCycle.BEAM) {
                // Width ramps up over the first three ticks and down over the three before t = 20,
                // with a 12% wobble; at t = 1.5 it is about 0.16 × 0.5 = 0.08, and past t = 20 it
                // is negative so ray() draws nothing.
                double width = .16 * Math.min(1, Math.min(t / 3, (20 - t) / 3)) * (1 + .12 * Math.sin(t * 2.7));
                ray(buffer, camera, from, from.add(axis.scale(length)), width, .3f, 1);
            }
        }
        if (shot == null) {
            // At t = 10 of the charge the radius is 0.05 + 0.15 = 0.2 and alpha 0.7, both full
            // from t = 20; cooling shrinks both to zero at t = 10, after which glow() draws
            // nothing.
            if (phase == PioneerCycle.CHARGE) glow(buffer, camera, from, .05f + .3f * Math.min(1, t / 20), .5f + .4f * Math.min(1, t / 20));
            else if (phase == PioneerCycle.BEAM) glow(buffer, camera, from, .38f + .04f * (float) Math.sin(t * 3.1), .9f);
            else if (phase == PioneerCycle.COOL) glow(buffer, camera, from, .35f * (1 - t / 10), .8f * (1 - t / 10));
        }
    }

    // A camera-facing ribbon: wide red halo and a narrow bright core
    private void ray(VertexConsumer buffer, Camera camera, Vec3 start, Vec3 end, double width, float halo, float core) {
        // Crossing the ray direction with the camera-to-start vector gives a sideways vector
        // perpendicular to both, so the ribbon's width faces the viewer.
        Vec3 eye = camera.getPosition(), side = end.subtract(start).cross(start.subtract(eye));
        // Nothing is drawn for zero or negative width, or when the camera lies almost on the ray's
        // line and the cross product vanishes.
        if (width <= 0 || side.lengthSqr() < 1e-8) return;
        side = side.normalize();
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 is the halo, 2.5 times as wide, in dim red; pass 1 is the core at the width
            // itself in a paler colour.
            Vec3 offset = side.scale(pass == 0 ? width * 2.5 : width);
            quad(buffer, eye, start.subtract(offset), end.subtract(offset), end.add(offset), start.add(offset),
                    1, pass == 0 ? .16f : .72f, pass == 0 ? .1f : .6f, pass == 0 ? halo : core);
        }
    }

    private void glow(VertexConsumer buffer, Camera camera, Vec3 center, float radius, float alpha) {
        if (radius <= 0 || alpha <= 0) return;
        // Rotating the x and y axes, scaled by radius, by the camera's rotation gives a square 2 ×
        // radius across that always faces the camera.
        Vector3f right = new Vector3f(radius, 0, 0).rotate(camera.rotation()), up = new Vector3f(0, radius, 0).rotate(camera.rotation());
        Vec3 r = new Vec3(right.x, right.y, right.z), u = new Vec3(up.x, up.y, up.z);
        quad(buffer, camera.getPosition(), center.subtract(r).subtract(u), center.subtract(r).add(u),
                center.add(r).add(u), center.add(r).subtract(u), 1, .3f, .2f, alpha);
    }

    private void quad(VertexConsumer buffer, Vec3 eye, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float red, float green, float blue, float alpha) {
        Vec3[] corners = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            Vec3 p = corners[i].subtract(eye);
            // Corners a, b, c, d take UVs (U0,V1), (U0,V0), (U1,V0), (U1,V1), stretching the one
            // sprite over the whole quad.
            buffer.addVertex((float) p.x, (float) p.y, (float) p.z)
                    .setUv(i < 2 ? sprite.getU0() : sprite.getU1(), i == 0 || i == 3 ? sprite.getV1() : sprite.getV0())
                    .setColor(red, green, blue, alpha)
                    .setLight(LightTexture.FULL_BRIGHT);
        }
    }

    @Override
    public int getLightColor(float partial) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent so the varying alpha values blend.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
