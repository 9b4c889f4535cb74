// Stand-in for Minecraft's SimpleBakedModel: only what More Aero Links calls.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> quads;
    private final TextureAtlasSprite particleIcon;

    public SimpleBakedModel(List<BakedQuad> quads, TextureAtlasSprite particleIcon) {
        this.quads = quads;
        this.particleIcon = particleIcon;
    }

    /**
     * Holds no culled faces: any side gives an empty list, where the game keeps a list per side.
     */
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) { return side == null ? quads : List.of(); }
    public boolean useAmbientOcclusion() { return true; }
    public boolean isGui3d() { return true; }
    public boolean usesBlockLight() { return true; }
    public boolean isCustomRenderer() { return false; }
    public TextureAtlasSprite getParticleIcon() { return particleIcon; }
    public ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }
    public ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }
}
