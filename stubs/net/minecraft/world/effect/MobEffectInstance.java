// Stand-in for Minecraft's MobEffectInstance: only what More Aero Links calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration, amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getAmplifier() { return amplifier; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    /**
     * Takes only a higher amplifier, or an equal one lasting longer, and drops everything else,
     * while the game also keeps a weaker but longer effect hidden underneath and updates the
     * ambient, visible and icon flags.
     */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; changed = true; }
        else if (other.amplifier == amplifier && !isInfiniteDuration() && (other.isInfiniteDuration() || other.duration > duration)) { duration = other.duration; changed = true; }
        return changed;
    }
    public boolean tick(LivingEntity entity) {
        if (duration == 0) return false;
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) return false;
        if (!isInfiniteDuration()) duration--;
        return duration != 0;
    }
}
