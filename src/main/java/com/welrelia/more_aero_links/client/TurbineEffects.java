/*
 * Spawns exhaust particles behind an active storm turbine on the client, scaling the plume length
 * and particle count with thrust and the player's particle setting.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.StormTurbineEntity;

import dev.ryanhcode.sable.Sable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.SpriteSet;

import org.joml.Vector3d;

public final class TurbineEffects {
    /**
     * Null until assigned elsewhere in this package; tick spawns nothing while it is null.
     */
    static SpriteSet sprites;

    public static double lengthForThrust(double thrust) {
        // Adds seven times the thrust fraction to a base of 3, so a fraction of 0.5 gives 6.5.
        return 3 + 7 * StormTurbineEntity.thrustFraction(thrust);
    }

    public static void tick(StormTurbineEntity turbine) {
        var level = turbine.getLevel();
        var minecraft = Minecraft.getInstance();
        // Runs only on even game ticks, and only for a turbine in the level the client is showing.
        if (level == null || level != minecraft.level || !turbine.isActive() || sprites == null
                || level.getGameTime() % 2 != 0) return;

        var pos = turbine.getBlockPos();
        var worldPos = new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        // Moves the block centre into world coordinates when the turbine sits inside a sub-level,
        // before the 64-block distance check against the camera.
        Sable.HELPER.projectOutOfSubLevel(level, worldPos);
        if (minecraft.gameRenderer.getMainCamera().getPosition()
                .distanceToSqr(worldPos.x, worldPos.y, worldPos.z) > 64 * 64) return;

        // Recovers the thrust fraction from the length; a fraction of 0.5 yields 3 + round(1.5) =
        // 5 particles, which DECREASED cuts to 3 and MINIMAL replaces with 1 every fourth tick.
        int particles = 3 + (int)Math.round(3 * (lengthForThrust(turbine.getThrust()) - 3) / 7);
        var mode = minecraft.options.particles().get();
        if (mode == ParticleStatus.MINIMAL) {
            if (level.getGameTime() % 4 != 0) return;
            particles = 1;
        } else if (mode == ParticleStatus.DECREASED) {
            particles = (particles + 1) / 2;
        }
        for (int i = 0; i < particles; i++) minecraft.particleEngine.add(new TurbineExhaustParticle(turbine, sprites));
    }
}
