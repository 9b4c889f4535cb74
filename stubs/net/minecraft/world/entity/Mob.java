// Stand-in for Minecraft's Mob: only what More Aero Links calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }
    public void setNoAi(boolean v) { noAi = v; }
    @Override public void aiStep() { if (!noAi) super.aiStep(); }
}
