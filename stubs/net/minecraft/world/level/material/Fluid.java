// Stand-in for Minecraft's Fluid: only what More Aero Links calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class Fluid {
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag); }
    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
