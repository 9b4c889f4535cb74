// Stand-in for Minecraft's DefaultedRegistry: only what More Aero Links calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
