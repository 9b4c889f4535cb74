// Stand-in for Minecraft's Enemy: only what More Aero Links calls.
package net.minecraft.world.entity.monster;

public interface Enemy {}
