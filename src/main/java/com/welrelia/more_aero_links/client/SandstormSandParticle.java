/*
 * A short-lived glowing sand mote. It moves with the given velocity, gravity and friction, fades
 * out over its life, keeps rolling, and draws full-bright on the translucent sheet.
 */
package com.welrelia.more_aero_links.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;

public final class SandstormSandParticle extends TextureSheetParticle {

    public SandstormSandParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double motionX,
            double motionY,
            double motionZ,
            SpriteSet sprites
    ) {
        super(level, x, y, z);
        xd = motionX;
        yd = motionY;
        zd = motionZ;
        // Lives 10 to 14 ticks.
        lifetime = 10 + random.nextInt(5);
        // Size ranges from 0.035 to 0.08.
        quadSize = 0.035f + random.nextFloat() * 0.045f;
        gravity = 0.025f;
        friction = 0.88f;
        setSprite(sprites.get(random));
        var warmth = random.nextFloat();
        // One random value drives both green (0.67 to 0.89) and blue (0.2 to 0.5), so a mote
        // shifts its shade as a whole.
        setColor(1.0f, 0.67f + warmth * 0.22f, 0.2f + warmth * 0.3f);
        // Starts at a random roll of up to about 2π radians.
        roll = oRoll = random.nextFloat() * 6.28f;
    }

    @Override
    public void tick() {
        super.tick();
        // Fades linearly: at age 5 of a 10-tick life, alpha is 0.5.
        alpha = Math.max(0, 1 - (float) age / lifetime);
        // Keeping the previous roll lets the spin, 0.12 radians per tick, interpolate smoothly
        // between ticks.
        oRoll = roll;
        roll += 0.12f;
    }

    @Override
    public int getLightColor(float partial) {
        // World light is ignored, so motes stay bright in the dark.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet is what makes the alpha fade visible.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
