// Stand-in for Minecraft's TextureAtlasSprite: only what More Aero Links calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }
    public ResourceLocation name() { return name; }
    /**
     * Spans the whole 0 to 1 range, not an atlas region.
     */
    public float getU0() { return 0; }
    public float getU1() { return 1; }
    public float getV0() { return 0; }
    public float getV1() { return 1; }
    public float getU(float fraction) { return getU0() + (getU1() - getU0()) * fraction; }
    public float getV(float fraction) { return getV0() + (getV1() - getV0()) * fraction; }
}
