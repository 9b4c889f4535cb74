// Stand-in for Minecraft's MobEffectCategory: only what More Aero Links calls.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
