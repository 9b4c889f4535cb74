/*
 * Draws the Tengyan burner from a quad mesh loaded once from a bundled JSON resource and kept in a
 * static field. render maps the entity's gas output to a display state, turns game time into
 * seconds and faces the model along the block's FACING before calling draw. draw is public and
 * static, so callers can draw the mesh without an entity. Depending on the state it skips, bobs,
 * spins, scales or lifts each part around that part's own origin, and it picks the texture and
 * lighting.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrelia.more_aero_links.TengyanBurnerBlock;
import com.welrelia.more_aero_links.TengyanBurnerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** Renders the Tengyan burner from a JSON quad mesh, animating its parts by gas output. */
public final class BurnerRenderer implements BlockEntityRenderer<TengyanBurnerEntity> {
    private static final ResourceLocation NORMAL = ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/block/tengyan_burner.png");
    private static final ResourceLocation BLUE = ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/block/tengyan_burner_overload.png");
    /**
     * The kind string picks the animation, index offsets its phase, origin is the pivot in mesh
     * units, and material selects the lighting rule.
     */
    private record Part(String kind, int index, Vector3f origin, int material, float[][][] quads) {}
    /**
     * Filled on the first call to mesh() and reused afterward.
     */
    private static Part[] mesh;

    public BurnerRenderer(BlockEntityRendererProvider.Context context) {}

    private static Part[] mesh() {
        // The JSON file is parsed only while mesh is still null.
        if (mesh != null) return mesh;
        try (var reader = new InputStreamReader(BurnerRenderer.class
            .getResourceAsStream("/assets/more_aero_links/models/tengyan_mesh.json"), StandardCharsets.UTF_8)) {
            JsonArray parts = JsonParser.parseReader(reader).getAsJsonArray();
            mesh = new Part[parts.size()];
            int i = 0;
            for (JsonElement element : parts) {
                JsonObject object = element.getAsJsonObject();
                JsonArray origin = object.getAsJsonArray("origin");
                JsonArray json_quads = object.getAsJsonArray("quads");
                // Each part must supply exactly 6 quads of 4 vertices, each vertex being x, y, z,
                // u, v; missing entries throw, and any extra entries are ignored.
                float[][][] quads = new float[6][4][5];
                for (int face = 0; face < 6; face++)
                    for (int vertex = 0; vertex < 4; vertex++)
                        for (int component = 0; component < 5; component++)
                            quads[face][vertex][component] = json_quads.get(face).getAsJsonArray().get(vertex).getAsJsonArray().get(component).getAsFloat();
                mesh[i++] = new Part(object.get("kind").getAsString(), object.get("index").getAsInt(), new Vector3f(
                    origin.get(0).getAsFloat(), origin.get(1).getAsFloat(), origin.get(2).getAsFloat()),
                    object.get("material").getAsInt(), quads);
            }
            return mesh;
        } catch (Exception exception) {
            // Any parse or read failure, including an absent resource, is rethrown unchecked, so
            // rendering stops instead of drawing a partial mesh.
            throw new IllegalStateException("Unable to load Tengyan V4 mesh", exception);
        }
    }

    @Override
    public void render(TengyanBurnerEntity entity, float partial, PoseStack pose, MultiBufferSource buffers, int packed, int overlay) {
        double gas = entity.getGasOutput();
        // For example, gas 0 gives 0 (idle), 3000 gives 1 (burning) and 6000 gives 2 (overloaded).
        int state = gas <= 0 ? 0 : gas > 5000 ? 2 : 1;
        // Wrapping at 72000 ticks keeps the seconds value small; game time 72005 with partial 0.5
        // gives (5 + 0.5) / 20 = 0.275 seconds.
        double time = ((entity.getLevel().getGameTime() % 72_000) + partial) / 20.0;
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        // Rotates about the block's vertical center line; south (yRot 0) turns by 180 degrees and
        // north (yRot 180) by 0.
        pose.mulPose(Axis.YP.rotationDegrees(180f - entity.getBlockState().getValue(TengyanBurnerBlock.FACING).toYRot()));
        pose.translate(-0.5, 0.0, -0.5);
        draw(pose, buffers, packed, overlay, time, state);
        pose.popPose();
    }

    /** Draws the animated mesh; state 0 is idle, 1 burning, 2 overloaded. */
    public static void draw(PoseStack pose, MultiBufferSource buffers, int packed, int overlay, double time, int state) {
        // The overloaded state swaps the whole mesh to the blue texture.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(state == 2 ? BLUE : NORMAL));
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        // Mesh coordinates are in sixteenths of a block, with x and z measured from the block's
        // center.
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);

        // When idle, flame, spark and window parts are not drawn at all.
        for (Part part : mesh()) if (state != 0 || (!part.kind.equals("flame") && !part.kind.equals("spark")
            && !part.kind.equals("window"))) {
            pose.pushPose();
            float scale_x = 1f, scale_y = 1f, scale_z = 1f, dx = 0f, dy = 0f, dz = 0f, angle = 0f;
            if (part.kind.equals("ring") && state > 0) {
                // Rings bob by up to 0.12 units at 1 cycle per second when burning and 2 when
                // overloaded, and spin at 90 or 360 degrees per second.
                dy = (float) (Math.sin(time * Math.PI * 2.0 * (state == 1 ? 1 : 2)) * 0.12);
                angle = (float) (time * (state == 1 ? 90 : 360));
            }
            if (part.kind.equals("window"))
                scale_y = (float) (0.84 + 0.13 * Math.sin(time * Math.PI * 2.0 * (state == 1 ? 1 : 2) + part.index));
            if (part.kind.equals("flame")) {
                // Adding index * 1.7 gives each flame a different phase, so flames with different
                // indices do not pulse together.
                double phase = time * Math.PI * 2.0 * (state == 1 ? 2.0 : 4.0) + part.index * 1.7;
                scale_x = (float) (0.90 + 0.07 * Math.sin(phase + 0.9));
                scale_y = (float) ((state == 1 ? 1.0 : 1.2) + (state == 1 ? 0.12 : 0.23) * Math.sin(phase));
                scale_z = (float) (0.91 + 0.06 * Math.cos(phase));
                dx = (float) (0.12 * Math.sin(phase));
                dz = (float) (0.10 * Math.cos(phase));
            }
            if (part.kind.equals("spark")) {
                // Sparks rise over a repeating 0 to 1 cycle; at time 1.3, index 2 and state 1,
                // progress is (1.3 + 0.42) % 1 = 0.72, which lifts the spark 0.72 * 7.6 = 5.47
                // units.
                double progress = (time * (state == 1 ? 1 : 2) + part.index * 0.21) % 1.0;
                float fade = state == 1 ? 0.65f : 1f;
                scale_x = scale_y = scale_z = fade;
                dx = (float) (Math.sin(progress * 6.0 + part.index) * 0.40);
                dy = (float) (progress * (state == 1 ? 7.6 : 13.0));
            }
            // The translate, rotate, scale, untranslate order makes the rotation and scale pivot
            // on the part's origin, with dx, dy and dz added as an extra shift.
            pose.translate(dx + part.origin.x, dy + part.origin.y, dz + part.origin.z);
            pose.mulPose(Axis.YP.rotationDegrees(angle));
            pose.scale(scale_x, scale_y, scale_z);
            pose.translate(-part.origin.x, -part.origin.y, -part.origin.z);

            // Materials 8 to 11 are drawn at full light while running and darkened to 0.16
            // brightness when idle.
            boolean metal = part.material >= 8 && part.material <= 11;
            int face_light = state > 0 && metal ? 0xF000F0 : packed;
            float bright = state == 0 && metal ? 0.16f : 1f;
            for (float[][] quad : part.quads) {
                // The face normal is the normalized cross product of the edges from vertex 0 to
                // vertices 1 and 2, and the pose's normal matrix then transforms it.
                Vector3f normal = new Vector3f(quad[1][0] - quad[0][0], quad[1][1] - quad[0][1], quad[1][2] - quad[0][2]);
                normal.cross(new Vector3f(quad[2][0] - quad[0][0], quad[2][1] - quad[0][1], quad[2][2] - quad[0][2])).normalize();
                for (float[] vertex : quad)
                    consumer.addVertex(pose.last(), vertex[0], vertex[1], vertex[2]).setColor(bright, bright, bright, 1f)
                        .setUv(vertex[3], vertex[4]).setOverlay(overlay).setLight(face_light).setNormal(pose.last(), normal.x, normal.y, normal.z);
            }
            pose.popPose();
        }
        pose.popPose();
    }
}
