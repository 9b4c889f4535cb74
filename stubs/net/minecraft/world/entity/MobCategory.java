// Stand-in for Minecraft's MobCategory: only what More Aero Links calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER(true), CREATURE(false), AMBIENT(false), AXOLOTLS(false), UNDERGROUND_WATER_CREATURE(false), WATER_CREATURE(false), WATER_AMBIENT(false), MISC(false);

    private final boolean hostile;
    MobCategory(boolean hostile) { this.hostile = hostile; }
    public boolean isFriendly() { return !hostile; }
}
