// Stand-in for Minecraft's RenderType: only what More Aero Links calls.
package net.minecraft.client.renderer;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    public static final RenderType DEBUG_STRUCTURE_QUADS = new RenderType("debug_structure_quads", null);
    private static final RenderType CUTOUT = new RenderType("cutout", null);
    private static final RenderType GUI = new RenderType("gui", null);
    private static final RenderType LIGHTNING = new RenderType("lightning", null);
    private static final List<RenderType> CHUNK_LAYERS = List.of(new RenderType("solid", null), new RenderType("cutout_mipped", null),
            CUTOUT, new RenderType("translucent", null), new RenderType("tripwire", null));
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType cutout() { return CUTOUT; }
    public static List<RenderType> chunkBufferLayers() { return CHUNK_LAYERS; }
    public static RenderType gui() { return GUI; }
    public static RenderType lightning() { return LIGHTNING; }
    /**
     * Each call makes a new instance with identity equality, where the game returns one cached
     * instance per texture.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return new RenderType("entity_translucent_emissive", texture); }
    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
