/*
 * Bakes the sonar block's model from the AbyssModels mesh: each polygon that AbyssModels.baked
 * accepts becomes a vanilla BakedQuad, turned to match the state's FACING value and textured with
 * the base model's particle sprite. All quads are built once in the constructor and returned as
 * unculled quads. The particle icon, transforms and overrides come from the wrapped base model.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AbyssSonarBlock;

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

public final class AbyssBakedModel implements BakedModel {
    private final BakedModel base;
    private final List<BakedQuad> quads;

    public AbyssBakedModel(final BakedModel base, final BlockState state) {
        this.base = base;
        final var out = new ArrayList<BakedQuad>();
        final var sprite = base.getParticleIcon();
        // One quaternion rotates both vertex positions and normals, so a single mesh serves every
        // facing.
        final var rotation = state.getValue(AbyssSonarBlock.FACING).getRotation();

        for (final var polygon : AbyssModels.mesh(false)) {
            if (!AbyssModels.baked(polygon)) {
                continue;
            }

            // Vanilla block vertex layout: four vertices of eight ints each (x, y, z, colour, u,
            // v, lightmap, normal). The lightmap slot 6 is left zero.
            final var packed = new int[32];
            final var normal = new Vector3f(polygon.normal()).rotate(rotation);
            // Packs the rotated normal as signed bytes, with x in the low byte. For example, (0,
            // 1, 0) becomes 127 << 8 = 0x7F00.
            final var normalBits = ((int) (normal.x * 127.0F) & 255)
                | (((int) (normal.y * 127.0F) & 255) << 8)
                | (((int) (normal.z * 127.0F) & 255) << 16);

            // Only the first four vertices of each polygon are read, so every accepted polygon
            // needs at least four.
            for (var i = 0; i < 4; i++) {
                final var point = polygon.vertices()[i];
                // Mesh coordinates are in pixels. y is lowered by half a block so the rotation
                // turns around the block centre, then all axes move back by half a block. With an
                // identity rotation, pixel point (0, 16, 0) lands at (0.5, 1.0, 0.5).
                final var transformed = new Vector3f(point[0] / 16.0F, (point[1] / 16.0F) - 0.5F, point[2] / 16.0F)
                    .rotate(rotation)
                    .add(0.5F, 0.5F, 0.5F);
                final var offset = i * 8;

                packed[offset] = Float.floatToRawIntBits(transformed.x);
                packed[offset + 1] = Float.floatToRawIntBits(transformed.y);
                packed[offset + 2] = Float.floatToRawIntBits(transformed.z);
                // Colour -1 is opaque white, so the texture is not tinted.
                packed[offset + 3] = -1;
                packed[offset + 4] = Float.floatToRawIntBits(sprite.getU(point[3]));
                packed[offset + 5] = Float.floatToRawIntBits(sprite.getV(point[4]));
                packed[offset + 7] = normalBits;
            }

            // Tint index -1 turns off block colour tinting. The face is the direction nearest the
            // rotated normal, and true enables shading.
            out.add(new BakedQuad(
                packed,
                -1,
                Direction.getNearest(normal.x, normal.y, normal.z),
                sprite,
                true));
        }

        quads = List.copyOf(out);
    }

    @Override
    public List<BakedQuad> getQuads(final BlockState state, final Direction side, final RandomSource random) {
        // Quads are returned only for the null side, so face culling against neighbours never
        // drops them.
        return side == null ? quads : List.of();
    }

    @Override
    public boolean useAmbientOcclusion() {
        return false;
    }

    @Override
    public boolean isGui3d() {
        return true;
    }

    @Override
    public boolean usesBlockLight() {
        return true;
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return base.getParticleIcon();
    }

    @Override
    public ItemTransforms getTransforms() {
        return base.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        return base.getOverrides();
    }
}
