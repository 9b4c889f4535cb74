/*
 * Loads two polygon meshes from JSON resources on first use, caches them by the terminal flag, and
 * draws them with one texture in a cutout, no-cull entity render type. draw turns the open
 * fraction into a lid lift and an eye extension, scales the mesh from sixteenths to blocks, and
 * walks every face. It moves faces in the "upper" and "eye" groups, spins the lid of an active
 * terminal, and splits each polygon into quads. Faces with material 5 or 6 are drawn full-bright
 * while active.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** Loads the shulker terminal and interface meshes and draws them with an animated lid and eye. */
public final class ShulkerModels {
    /**
     * The points and uv arrays run in parallel, one entry per polygon vertex, and the normal is
     * computed once at load time.
     */
    private record Face(float[][] points, float[][] uv, int material, String group, Vector3f normal) {}
    /**
     * The map is keyed by the boxed terminal flag, so it holds at most two meshes.
     */
    private static final Map<Boolean, List<Face>> models = new HashMap<>();
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/block/shulker_transfer.png");

    /**
     * If the loader throws, computeIfAbsent stores no mapping, so the next draw tries the load
     * again and fails the same way.
     */
    private static List<Face> mesh(boolean terminal) { return models.computeIfAbsent(terminal, t -> {
        // A missing resource gives a null stream, and InputStreamReader rejects it with an
        // exception that becomes an IllegalStateException.
        try (var in = new InputStreamReader(ShulkerModels.class.getResourceAsStream("/assets/more_aero_links/models/shulker_" + (t ? "terminal" : "interface") + "_mesh.json"), StandardCharsets.UTF_8)) {
            var result = new ArrayList<Face>();
            for (JsonElement element : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                JsonArray points = object.getAsJsonArray("p"), uv = object.getAsJsonArray("uv");
                // UVs are read by point index, so each face's "uv" array needs at least as many
                // entries as its "p" array.
                float[][] pp = new float[points.size()][3], uvv = new float[points.size()][2];
                for (int i = 0; i < points.size(); i++) {
                    for (int j = 0; j < 3; j++) pp[i][j] = points.get(i).getAsJsonArray().get(j).getAsFloat();
                    for (int j = 0; j < 2; j++) uvv[i][j] = uv.get(i).getAsJsonArray().get(j).getAsFloat();
                }
                // The normal is (p1 − p0) × (p2 − p0); for example, p0 (0,0,0), p1 (1,0,0) and p2
                // (0,1,0) give (0,0,1), so the vertex winding sets its direction.
                Vector3f normal = new Vector3f(pp[1]).sub(new Vector3f(pp[0])).cross(new Vector3f(pp[2]).sub(new Vector3f(pp[0]))).normalize();
                result.add(new Face(pp, uvv, object.get("mat").getAsInt(), object.get("group").getAsString(), normal));
            }
            return result;
        } catch (Exception exception) { throw new IllegalStateException(exception); }
    }); }

    public static void draw(boolean terminal, PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                            double seconds, float open, boolean active) {
        // The lid rises during the first 62% of opening, the eye extends during the rest.
        float upper = Math.min(1, open / .62f) * (terminal ? 3.3f : 2.4f);
        // For an interface at open 0.81, the lid is at its full 2.4 and the eye is at (0.19 /
        // 0.38) × 2.2 = 1.1. At open 0.31, the lid is 0.5 × 2.4 = 1.2 and the eye is 0.
        float eye = Math.max(0, (open - .62f) / .38f) * (terminal ? 2.9f : 2.2f);
        pose.pushPose();
        // Mesh coordinates and the lid and eye offsets are in sixteenths of a block until this
        // scale applies.
        pose.scale(1 / 16f, 1 / 16f, 1 / 16f);
        var consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        for (var face : mesh(terminal)) {
            pose.pushPose();
            // The spin is applied after the lift, so it turns about the raised Y axis at 90
            // degrees per second, one turn every 4 seconds.
            if (face.group.equals("upper")) { pose.translate(0, upper, 0); if (terminal && active) pose.mulPose(Axis.YP.rotationDegrees((float) (seconds * 90.0))); }
            if (face.group.equals("eye")) pose.translate(0, eye, 0);
            // Fan-triangulate each polygon into quads with a repeated last vertex.
            for (int index = 1; index < face.points.length - 1; index++) for (int vertex : new int[]{0, index, index + 1, index + 1}) {
                float[] pos = face.points[vertex], uv = face.uv[vertex];
                // UVs are texture pixels scaled against a 256 by 32 texture. The normal goes
                // through the current pose, so it follows the lid's spin.
                consumer.addVertex(pose.last(), pos[0], pos[1], pos[2]).setColor(1f, 1f, 1f, 1f)
                        .setUv(uv[0] / 256f, uv[1] / 32f).setOverlay(overlay)
                        .setLight((active && (face.material == 5 || face.material == 6)) ? LightTexture.FULL_BRIGHT : light)
                        .setNormal(pose.last(), face.normal.x, face.normal.y, face.normal.z);
            }
            pose.popPose();
        }
        pose.popPose();
    }
}
