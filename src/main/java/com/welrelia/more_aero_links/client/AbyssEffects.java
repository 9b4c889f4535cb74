/*
 * Keeps one live beam particle per visible sonar entity near the camera, and spawns a replacement
 * once the old one has died.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AbyssSonarEntity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.SpriteSet;

public final class AbyssEffects {
    static SpriteSet sprites;
    /**
     * Weak keys let dropped sonar entities fall out of the map, and weak values leave each
     * particle's lifetime to the particle engine.
     */
    private static final Map<AbyssSonarEntity, WeakReference<AbyssBeamParticle>> beams = new WeakHashMap<>();

    public static void tick(final AbyssSonarEntity source) {
        final var minecraft = Minecraft.getInstance();
        if (minecraft.level == null || source.getLevel() != minecraft.level) {
            return;
        }

        // No beams appear until sprites has been set.
        if (!source.visible || sprites == null) {
            return;
        }

        // 96 blocks is under the particle's own 100-block removal range, so a new beam is not
        // removed on its first tick.
        if (minecraft.gameRenderer.getMainCamera().getPosition().distanceToSqr(source.origin()) > 96.0D * 96.0D) {
            return;
        }

        final var current = beams.get(source);
        var particle = current == null ? null : current.get();
        if (particle == null || !particle.isAlive()) {
            particle = new AbyssBeamParticle(source, sprites);
            beams.put(source, new WeakReference<>(particle));
            minecraft.particleEngine.add(particle);
        }
    }
}
