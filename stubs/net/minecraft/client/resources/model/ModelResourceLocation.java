// Stand-in for Minecraft's ModelResourceLocation: only what More Aero Links calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static ModelResourceLocation standalone(ResourceLocation id) { return new ModelResourceLocation(id, "standalone"); }
    public static ModelResourceLocation inventory(ResourceLocation id) { return new ModelResourceLocation(id, "inventory"); }
    @Override public String toString() { return id + "#" + variant; }
}
