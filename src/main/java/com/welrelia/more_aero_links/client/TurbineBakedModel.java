/*
 * Bakes the storm turbine's static geometry for one block state from a JSON mesh. It keeps only
 * the body and port parts and turns each quad into the vanilla packed vertex layout, textured with
 * the base model's particle sprite. The block state's facing picks a rotation that is applied to
 * body vertices only. The list is built once in the constructor and returned by getQuads, while
 * transforms and overrides come from the wrapped base model.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welrelia.more_aero_links.MachineOrientation;
import com.welrelia.more_aero_links.StormTurbineBlock;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

public final class TurbineBakedModel implements BakedModel {
    private final BakedModel base;
    private final List<BakedQuad> quads;
    private final TextureAtlasSprite sprite;

    /**
     * A mesh that fails to read is rethrown as an IllegalStateException, so the model cannot be
     * built without it.
     */
    public TurbineBakedModel(BakedModel base, BlockState state) {
        this.base = base;
        this.sprite = base.getParticleIcon();
        var baked = new ArrayList<BakedQuad>();
        try (var reader = new InputStreamReader(TurbineBakedModel.class.getResourceAsStream(
                "/assets/more_aero_links/meshes/storm_turbine_mesh.json"), StandardCharsets.UTF_8)) {
            var rotation = MachineOrientation.rotation(state.getValue(StormTurbineBlock.FACING));
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                var part = element.getAsJsonObject();
                var kind = part.get("kind").getAsString();
                // Only the body and port parts are baked into the static model
                if (!kind.equals("body") && !kind.equals("port")) continue;
                for (JsonElement quadElement : part.getAsJsonArray("quads")) {
                    var positions = new Vector3f[4];
                    var vertices = new int[32];
                    var encoded = quadElement.getAsJsonArray();
                    for (int i = 0; i < 4; i++) {
                        var vertex = encoded.get(i).getAsJsonArray();
                        // Mesh units are pixels, so dividing by 16 gives blocks; y also drops half
                        // a block so the rotation pivots on mesh point (0, 8, 0), and adding 0.5
                        // on each axis afterwards moves that point to (0.5, 0.5, 0.5).
                        var rotated = new Vector3f(vertex.get(0).getAsFloat() / 16f,
                                vertex.get(1).getAsFloat() / 16f - .5f, vertex.get(2).getAsFloat() / 16f);
                        // Port parts are not rotated, so they keep the mesh's orientation whatever
                        // the facing.
                        if (!kind.equals("port")) rotated.rotate(rotation);
                        rotated.add(.5f, .5f, .5f);
                        positions[i] = rotated;
                        // Each vertex takes eight ints: position, colour, UV, one slot left at
                        // zero, then the normal.
                        int offset = i * 8;
                        vertices[offset] = Float.floatToRawIntBits(rotated.x);
                        vertices[offset + 1] = Float.floatToRawIntBits(rotated.y);
                        vertices[offset + 2] = Float.floatToRawIntBits(rotated.z);
                        // All bits set is opaque white, so the sprite is drawn untinted.
                        vertices[offset + 3] = 0xffffffff;
                        vertices[offset + 4] = Float.floatToRawIntBits(sprite.getU(vertex.get(3).getAsFloat()));
                        vertices[offset + 5] = Float.floatToRawIntBits(sprite.getV(vertex.get(4).getAsFloat()));
                    }
                    var normal = new Vector3f(positions[1]).sub(positions[0])
                            .cross(new Vector3f(positions[2]).sub(positions[0])).normalize();
                    // Each normal component is scaled to a signed byte and packed x, y, z from the
                    // low byte up; (0, -1, 0) gives -127, whose low byte 0x81 sits in bits 8 to
                    // 15.
                    int packedNormal = ((int) (normal.x * 127) & 0xff) | ((int) (normal.y * 127) & 0xff) << 8
                            | ((int) (normal.z * 127) & 0xff) << 16;
                    for (int i = 0; i < 4; i++) vertices[i * 8 + 7] = packedNormal;
                    // Tint index -1 turns off colour tinting, the face is the direction nearest
                    // the normal, and the final true turns on shading.
                    baked.add(new BakedQuad(vertices, -1, Direction.getNearest(normal.x, normal.y, normal.z), sprite, true));
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot bake turbine armor", exception);
        }
        this.quads = List.copyOf(baked);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        // Every quad is returned only for the null side, so none are dropped by face culling
        // against neighbouring blocks.
        return side == null ? quads : List.of();
    }

    @Override public boolean useAmbientOcclusion() { return false; }
    @Override public boolean isGui3d() { return true; }
    @Override public boolean usesBlockLight() { return true; }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return sprite; }
    @Override public ItemTransforms getTransforms() { return base.getTransforms(); }
    @Override public ItemOverrides getOverrides() { return base.getOverrides(); }
}
