// Stand-in for Minecraft's RecipeType: only what More Aero Links calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T> {
    RecipeType<?> SMELTING = simple(ResourceLocation.withDefaultNamespace("smelting"));

    static <T> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() { @Override public String toString() { return id.toString(); } };
    }
}
