// Stand-in for Minecraft's TooltipFlag: only what More Aero Links calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
    default boolean isCreative() { return false; }
}
