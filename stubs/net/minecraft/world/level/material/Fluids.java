// Stand-in for Minecraft's Fluids: only what More Aero Links calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    /**
     * All three are plain Fluid objects, unlike Minecraft's own empty, water and lava classes.
     */
    public static final Fluid EMPTY = register("empty"), WATER = register("water"), LAVA = register("lava");

    private Fluids() {}
    private static Fluid register(String id) { return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), new Fluid()); }
}
