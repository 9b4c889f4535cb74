/*
 * Draws the animated crystal block each frame from a polygon mesh that is loaded once from a JSON
 * resource and cached in a static field. mesh() parses the resource into Polygon records, which
 * EnderCrystalBakedModel also reads. render() interpolates the block entity's animation and glow
 * between ticks, reads the kinetic rotation angle and passes everything to draw(). draw() poses
 * each polygon by group: the shaft turns with the kinetic angle, altar polygons turn only with
 * facing, and the remaining groups bob, spin and wobble about a pivot above the block. Glow and
 * material decide each polygon's light and brightness.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrelia.more_aero_links.EnderCrystalBlock;
import com.welrelia.more_aero_links.EnderCrystalEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class EnderCrystalRenderer implements BlockEntityRenderer<EnderCrystalEntity> {
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
		"more_aero_links",
		"textures/block/ender_antigravity_crystal.png"
	);

	/**
	 * Parsed mesh, null until the first call to mesh() fills it.
	 */
	private static Polygon[] mesh;

	/**
	 * vertices holds four rows of x, y, z in sixteenths of a block followed by u and v as 0..1
	 * texture fractions; normal has unit length; mat is the material number from the JSON.
	 */
	record Polygon(String group, int mat, float[][] vertices, Vector3f normal) {
	}

	public EnderCrystalRenderer(BlockEntityRendererProvider.Context context) {
	}

	static Polygon[] mesh() {
		if (mesh != null) {
			return mesh;
		}
		try (InputStreamReader reader = new InputStreamReader(
			EnderCrystalRenderer.class.getResourceAsStream("/assets/more_aero_links/models/ender_crystal_mesh.json"),
			StandardCharsets.UTF_8
		)) {
			JsonArray polygons = JsonParser.parseReader(reader).getAsJsonArray();
			mesh = new Polygon[polygons.size()];
			int index = 0;
			for (JsonElement element : polygons) {
				JsonObject polygon = element.getAsJsonObject();
				JsonArray positions = polygon.getAsJsonArray("p");
				JsonArray uvs = polygon.getAsJsonArray("uv");
				// Triangles repeat their last vertex to fill a quad
				float[][] vertices = new float[4][5];
				for (int i = 0; i < 4; i++) {
					// A three-point polygon reads index 2 again for its fourth vertex.
					int sourceIndex = Math.min(i, positions.size() - 1);
					JsonArray position = positions.get(sourceIndex).getAsJsonArray();
					JsonArray uv = uvs.get(sourceIndex).getAsJsonArray();
					for (int axis = 0; axis < 3; axis++) {
						vertices[i][axis] = position.get(axis).getAsFloat();
					}
					// Pixel UVs are divided by 256 and 64 to give fractions, e.g. u 128 becomes
					// 0.5.
					vertices[i][3] = uv.get(0).getAsFloat() / 256.0f;
					vertices[i][4] = uv.get(1).getAsFloat() / 64.0f;
				}
				// The normal is the cross product of edges 0→1 and 0→2, so its direction follows
				// the vertex winding; the first three vertices are distinct source points even for
				// triangles.
				Vector3f normal = new Vector3f(
					vertices[1][0] - vertices[0][0],
					vertices[1][1] - vertices[0][1],
					vertices[1][2] - vertices[0][2]
				).cross(new Vector3f(
					vertices[2][0] - vertices[0][0],
					vertices[2][1] - vertices[0][1],
					vertices[2][2] - vertices[0][2]
				)).normalize();
				mesh[index++] = new Polygon(
					polygon.get("group").getAsString(),
					polygon.get("mat").getAsInt(),
					vertices,
					normal
				);
			}
			return mesh;
		} catch (Exception error) {
			throw new IllegalStateException("Cannot load Ender Antigravity Crystal mesh", error);
		}
	}

	@Override
	public boolean shouldRenderOffScreen(EnderCrystalEntity blockEntity) {
		// Always drawn, even when the block's bounds leave the view; the floating parts pivot 23.5
		// units up, above the block's 16.
		return true;
	}

	@Override
	public int getViewDistance() {
		return 256;
	}

	@Override
	public void render(
		EnderCrystalEntity blockEntity,
		float partialTick,
		PoseStack poseStack,
		MultiBufferSource buffers,
		int packedLight,
		int packedOverlay
	) {
		// Both values are lerped from the previous to the current tick by partialTick; animation
		// is then divided by 20, and every sine term in draw() uses the scaled value.
		double animation = (blockEntity.previousAnimation + (blockEntity.animation - blockEntity.previousAnimation) * partialTick) / 20.0f;
		float glow = blockEntity.previousGlow + (blockEntity.glow - blockEntity.previousGlow) * partialTick;
		// getAngleForBe yields radians, converted here because the Axis rotations take degrees.
		float altarAngle = KineticBlockEntityRenderer
			.getAngleForBe(blockEntity, blockEntity.getBlockPos(), Direction.Axis.Y) * Mth.RAD_TO_DEG;
		draw(
			poseStack,
			buffers,
			packedLight,
			packedOverlay,
			animation,
			glow,
			altarAngle,
			blockEntity.getBlockState().getValue(EnderCrystalBlock.FACING),
			false
		);
	}

	public static float facingAngle(Direction facing) {
		// NORTH and the vertical directions fall through to 0°.
		return switch (facing) {
			case SOUTH -> 180.0f;
			case WEST -> 90.0f;
			case EAST -> -90.0f;
			default -> 0.0f;
		};
	}

	public static void draw(
		PoseStack poseStack,
		MultiBufferSource buffers,
		int packedLight,
		int packedOverlay,
		double animation,
		float glow,
		float altarAngle,
		Direction facing,
		boolean fullAltar
	) {
		// entityCutoutNoCull draws both sides of every polygon.
		VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
		poseStack.pushPose();
		// Moves the origin to the block's bottom centre and scales so 16 mesh units span one
		// block.
		poseStack.translate(0.5, 0.0, 0.5);
		poseStack.scale(1.0f / 16.0f, 1.0f / 16.0f, 1.0f / 16.0f);

		for (Polygon polygon : mesh()) {
			boolean altar = polygon.group.equals("末地祭坛");
			boolean shaft = polygon.group.equals("标准动力半轴");
			boolean crystal = polygon.group.equals("悬浮末影结晶");
			// Static altar parts come from the baked model unless the full altar is requested
			if (!fullAltar && altar && polygon.mat != 5 && polygon.mat != 6 && polygon.mat != 7) {
				continue;
			}
			poseStack.pushPose();
			// The shaft ignores facing and turns only with the kinetic angle.
			if (shaft) {
				poseStack.translate(0.0f, 4.0f, 0.0f);
				poseStack.mulPose(Axis.YP.rotationDegrees(altarAngle));
				poseStack.translate(0.0f, -4.0f, 0.0f);
			} else {
				poseStack.mulPose(Axis.YP.rotationDegrees(facingAngle(facing)));
				if (!altar) {
					// Non-altar groups rotate about a pivot 23.5 units up: shift up, rotate, shift
					// back down.
					poseStack.translate(0.0, 23.5, 0.0);
					if (crystal) {
						// The crystal bobs ±0.28 units with a period of 4 animation units and
						// spins 30° per unit, a full turn every 12.
						poseStack.translate(0.0, 0.28 * Math.sin(animation * Math.PI / 2.0), 0.0);
						poseStack.mulPose(Axis.YP.rotationDegrees((float) ((animation * 30.0) % 360.0)));
					} else {
						// Other floating groups tilt ±11° on Z with period 6, spin like the
						// crystal plus a ±4° jitter, and tip ±15° on X with period 12.
						poseStack.mulPose(Axis.ZP.rotationDegrees((float) (11.0 * Math.sin(animation * Math.PI / 3.0))));
						poseStack.mulPose(Axis.YP.rotationDegrees((float) ((animation * 30.0 + 4.0 * Math.sin(animation * Math.PI / 3.0)) % 360.0)));
						poseStack.mulPose(Axis.XP.rotationDegrees((float) (15.0 * Math.sin(animation * Math.PI / 6.0))));
					}
					poseStack.translate(0.0, -23.5, 0.0);
				}
			}
			boolean glowing = polygon.mat == 5 || polygon.mat == 6 || polygon.mat == 7;
			boolean bright = polygon.mat == 12;
			// Once glow exceeds 0.01, materials 5 to 7 and 12 ignore world light and use full
			// brightness.
			int light = glow > 0.01f && (glowing || bright) ? LightTexture.FULL_BRIGHT : packedLight;
			float pulse = (float) (0.9 + 0.1 * Math.sin(animation * 2.7));
			// At glow 0, materials 5 to 7 sit at 0.26 and material 12 at 0.65; at glow 1 they
			// reach pulse (0.8 to 1.0) and 1.0; all other materials stay white.
			float color = glowing ? 0.26f + glow * (pulse - 0.26f) : bright ? 0.65f + 0.35f * glow : 1.0f;
			for (float[] vertex : polygon.vertices) {
				buffer.addVertex(poseStack.last(), vertex[0], vertex[1], vertex[2])
					.setColor(color, color, color, 1.0f)
					.setUv(vertex[3], vertex[4])
					.setOverlay(packedOverlay)
					.setLight(light)
					.setNormal(poseStack.last(), polygon.normal.x, polygon.normal.y, polygon.normal.z);
			}
			// Popping here lets the next polygon start again from the block-centred, scaled pose.
			poseStack.popPose();
		}

		poseStack.popPose();
	}

}
