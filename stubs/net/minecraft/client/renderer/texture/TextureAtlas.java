// Stand-in for Minecraft's TextureAtlas: only what More Aero Links calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/particles.png");
}
