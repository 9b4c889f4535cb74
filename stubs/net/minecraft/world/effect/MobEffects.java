// Stand-in for Minecraft's MobEffects: only what More Aero Links calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class MobEffects {
    /**
     * No movement speed attribute modifier is attached, so unlike the game this effect leaves
     * speed unchanged.
     */
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF));
    public static final Holder<MobEffect> WITHER = register("wither", new MobEffect(MobEffectCategory.HARMFUL, 0x736156) {
        @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { int i = 40 >> amplifier; return i <= 0 || duration % i == 0; }
        @Override public boolean applyEffectTick(LivingEntity e, int amplifier) { e.hurt(e.damageSources().wither(), 1f); return true; }
    });

    private MobEffects() {}
    private static Holder<MobEffect> register(String id, MobEffect effect) { return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), effect); }
}
