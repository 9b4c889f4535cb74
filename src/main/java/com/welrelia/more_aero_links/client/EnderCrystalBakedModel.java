/*
 * Bakes the static altar part of the crystal mesh into ordinary block-model quads. For the lower
 * half only, the constructor takes each polygon from EnderCrystalRenderer.mesh() whose group is
 * the altar group and whose material is not 5, 6 or 7. It rotates each one by the facing angle and
 * packs it into a BakedQuad, while the upper half gets no quads. EnderCrystalRenderer.draw skips
 * exactly these polygons when fullAltar is false, so the two filters must stay in step. The
 * particle sprite, transforms and overrides come from the wrapped model.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.EnderCrystalBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.joml.Vector3f;

public final class EnderCrystalBakedModel implements BakedModel {
	private final BakedModel base;
	private final List<BakedQuad> quads;

	public EnderCrystalBakedModel(BakedModel base, BlockState state) {
		this.base = base;
		List<BakedQuad> built = new ArrayList<>();
		TextureAtlasSprite sprite = base.getParticleIcon();
		// Only the lower half carries geometry; the upper half bakes an empty list, so the mesh is
		// not built twice for one double block.
		if (state.getValue(EnderCrystalBlock.HALF) == DoubleBlockHalf.LOWER) {
			float angle = EnderCrystalRenderer.facingAngle(state.getValue(EnderCrystalBlock.FACING)) * Mth.DEG_TO_RAD;
			for (EnderCrystalRenderer.Polygon polygon : EnderCrystalRenderer.mesh()) {
				// Only the static altar parts are baked; glowing materials are drawn by the renderer
				if (!polygon.group().equals("末地祭坛") || polygon.mat() == 5 || polygon.mat() == 6 || polygon.mat() == 7) {
					continue;
				}
				// 8 ints per vertex: position, color, uv, light, normal
				int[] data = new int[32];
				for (int i = 0; i < 4; i++) {
					float[] vertex = polygon.vertices()[i];
					// Mesh coordinates are in sixteenths of a block and are rotated about the
					// origin before moving to the block centre; e.g. mesh point (8,0,0) facing
					// EAST (-90°) becomes (0.5,0,0), then (0,0,0.5), then (0.5,0,1.0).
					Vector3f position = new Vector3f(vertex[0] / 16.0f, vertex[1] / 16.0f, vertex[2] / 16.0f)
						.rotateY(angle)
						.add(0.5f, 0.0f, 0.5f);
					int offset = i * 8;
					data[offset] = Float.floatToRawIntBits(position.x);
					data[offset + 1] = Float.floatToRawIntBits(position.y);
					data[offset + 2] = Float.floatToRawIntBits(position.z);
					// Opaque white leaves the texture untinted; offset 6, the light slot, stays 0.
					data[offset + 3] = 0xFFFFFFFF;
					// vertex[3] and vertex[4] are already 0..1 fractions of the texture, which
					// getU and getV map into the sprite's region of the atlas.
					data[offset + 4] = Float.floatToRawIntBits(sprite.getU(vertex[3]));
					data[offset + 5] = Float.floatToRawIntBits(sprite.getV(vertex[4]));
				}
				Vector3f normal = new Vector3f(polygon.normal()).rotateY(angle);
				// Each component is scaled to a signed byte and packed x, y, z from the low byte
				// up; e.g. an up normal (0,1,0) packs to 0x00007F00.
				int normalPacked = ((int) (normal.x * 127.0f) & 0xFF)
					| (((int) (normal.y * 127.0f) & 0xFF) << 8)
					| (((int) (normal.z * 127.0f) & 0xFF) << 16);
				for (int i = 0; i < 4; i++) {
					data[i * 8 + 7] = normalPacked;
				}
				// Tint index -1 means no tint; the axis direction nearest the rotated normal
				// becomes the quad's face.
				built.add(new BakedQuad(data, -1, Direction.getNearest(normal.x, normal.y, normal.z), sprite, true));
			}
		}
		this.quads = List.copyOf(built);
	}

	@Override
	public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
		// Every quad is returned only for the null-side query, so none of them is tied to a face
		// that a neighbouring block could cull.
		return side == null ? this.quads : List.of();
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
		return this.base.getParticleIcon();
	}

	@Override
	public ItemTransforms getTransforms() {
		return this.base.getTransforms();
	}

	@Override
	public ItemOverrides getOverrides() {
		return this.base.getOverrides();
	}
}
