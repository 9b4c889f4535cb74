// Stand-in for Minecraft's ArmorStand: only what More Aero Links calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean showArms;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }
    public void setShowArms(boolean v) { showArms = v; }
}
