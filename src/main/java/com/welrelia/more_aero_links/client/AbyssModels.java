/*
 * Loads the Abyss meshes from JSON, caches them per variant and draws them with per-group
 * animation. Each face is split into quads once, when first requested. draw then places the mesh
 * in block space, offsets each named group by the animation time and the active amount, and emits
 * every quad into one cutout buffer. Emissive materials are drawn at full brightness and pulse
 * while active.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** Renders the mesh loaded from JSON for the Abyss variants. */
public final class AbyssModels {
    static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath(
            "more_aero_links", "textures/block/abyss_link_atlas.png");

    /**
     * Each quad holds four vertices of five floats (x, y, z in model pixels, then u and v in 0..1)
     * and a single face normal shared by all four.
     */
    record Polygon(String group, int mat, float[][] vertices, Vector3f normal) {}

    /**
     * Keyed by the view flag, so it holds at most two meshes: gaze (true) and sonar (false).
     */
    private static final Map<Boolean, Polygon[]> meshes = new HashMap<>();

    /**
     * Material indices that draw as emissive, with full-bright light and a pulsing colour in draw.
     */
    public static boolean glow(int mat) {
        return mat == 8 || mat == 9 || mat == 10 || mat == 18 || mat == 28 || mat == 30;
    }

    /**
     * Returns the cached mesh when present. Otherwise it parses the JSON array of faces and caches
     * the result. A missing resource or malformed JSON is rethrown as IllegalStateException.
     */
    static Polygon[] mesh(boolean view) {
        if (meshes.containsKey(view)) return meshes.get(view);
        try (InputStreamReader reader = new InputStreamReader(AbyssModels.class.getResourceAsStream(
            "/assets/more_aero_links/models/abyss_" + (view ? "gaze" : "sonar") + "_mesh.json"),
            StandardCharsets.UTF_8)) {
            var data = JsonParser.parseReader(reader).getAsJsonArray();
            var list = new ArrayList<Polygon>();
            for (var e : data) {
                var o = e.getAsJsonObject();
                var p = o.getAsJsonArray("p");
                var uv = o.getAsJsonArray("uv");
                // Fan-triangulate each face into quads with a repeated last vertex
                for (int i = 1; i < p.size() - 1; i++) {
                    // A face with n points yields n-2 quads, each a triangle with its last index
                    // repeated. A five-point face gives {0,1,2,2}, {0,2,3,3} and {0,3,4,4}.
                    int[] ix = {0, i, i + 1, i + 1};
                    float[][] qv = new float[4][5];
                    for (int j = 0; j < 4; j++) {
                        var v = p.get(ix[j]).getAsJsonArray();
                        var t = uv.get(ix[j]).getAsJsonArray();
                        for (int k = 0; k < 3; k++) qv[j][k] = v.get(k).getAsFloat();
                        // Texture coordinates are stored in pixels and scaled to 0..1 by dividing
                        // u by 256 and v by 128.
                        qv[j][3] = t.get(0).getAsFloat() / 256f;
                        qv[j][4] = t.get(1).getAsFloat() / 128f;
                    }
                    // The normal is (v1 - v0) × (v2 - v0), normalized, so the winding of the
                    // face's points in the JSON sets which way it faces.
                    var n = new Vector3f(qv[1][0] - qv[0][0], qv[1][1] - qv[0][1], qv[1][2] - qv[0][2])
                        .cross(new Vector3f(qv[2][0] - qv[0][0], qv[2][1] - qv[0][1], qv[2][2] - qv[0][2])).normalize();
                    list.add(new Polygon(o.get("group").getAsString(), o.get("mat").getAsInt(), qv, n));
                }
            }
            meshes.put(view, list.toArray(Polygon[]::new));
            return meshes.get(view);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load Abyss model", e);
        }
    }

    /** Non-glowing main-body faces, skipped unless the full model is drawn. */
    static boolean baked(Polygon polygon) {
        return polygon.group.equals("主体") && !glow(polygon.mat);
    }

    /**
     * active runs from 0 to 1 and scales every motion, so 0 gives the rest pose. time is in
     * seconds. normalDirection rotates only the sonar.
     */
    public static void draw(boolean view, PoseStack p, MultiBufferSource buffer, int light,
                            int overlay, double time, float active, Direction normalDirection, boolean fullModel) {
        var consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        p.pushPose();
        // Moving to the block centre, rotating, scaling to pixel units and then moving down 8
        // pixels puts the mesh origin at the bottom centre of the rotated block.
        p.translate(0.5, 0.5, 0.5);
        if (!view) p.mulPose(normalDirection.getRotation());
        p.scale(1f / 16f, 1f / 16f, 1f / 16f);
        p.translate(0, -8f, 0);
        for (var poly : mesh(view)) {
            // When fullModel is false, the sonar's non-glowing main-body faces are skipped. The
            // gaze never skips faces.
            if (!view && !fullModel && baked(poly)) continue;
            p.pushPose();
            if (view) {
                // With active at 1, the objective and eye slide 1.7 pixels toward -z and the
                // eyelids part by 0.6 pixels each side.
                if (poly.group.equals("伸缩物镜") || poly.group.equals("深渊之眼")) p.translate(0, 0, -1.7 * active);
                else if (poly.group.equals("左侧眼睑")) p.translate(-0.6 * active, 0, 0);
                else if (poly.group.equals("右侧眼睑")) p.translate(0.6 * active, 0, 0);
                // The eye pulses about the pivot (0, 8, -9) in x and y only: s = 1 + 0.04·sin(4t),
                // so at active 0 it stays at 1.
                if (poly.group.equals("深渊之眼")) {
                    p.translate(0, 8f, -9f);
                    float s = 1 + 0.04f * active * (float) Math.sin(time * 4);
                    p.scale(s, s, 1);
                    p.translate(0, -8f, 9f);
                }
            } else if (poly.group.equals("声波冠环")) {
                // The crown ring turns about the y axis at height 12 by 30 degrees per second
                // times active, taken modulo 360.
                p.translate(0, 12f, 0);
                p.mulPose(Axis.YP.rotationDegrees((float) ((time * 30 * active) % 360)));
                p.translate(0, -12f, 0);
            } else if (poly.group.equals("深渊之眼")) {
                p.translate(0, 13f, 0);
                // The sonar eye pulses even when idle, at 1.5 rad/s, and speeds up to 4 rad/s when
                // active. At most it grows by 3.5%.
                float s = 1 + 0.035f * (float) Math.sin(time * (active > 0 ? 4 : 1.5));
                p.scale(s, s, s);
                p.translate(0, -13f, 0);
            }
            boolean emit = glow(poly.mat);
            // Emissive faces sit at 0.75 brightness and swing between 0.5 and 1.0 when fully
            // active. Other faces stay at 1.0.
            float brightness = emit ? (float) (0.75 + 0.25 * Math.sin(time * 2.1) * active) : 1.0f;
            for (float[] v : poly.vertices) {
                consumer.addVertex(p.last(), v[0], v[1], v[2])
                    .setColor(brightness, brightness, brightness, 1).setUv(v[3], v[4])
                    .setOverlay(overlay).setLight(emit ? LightTexture.FULL_BRIGHT : light)
                    .setNormal(p.last(), poly.normal.x, poly.normal.y, poly.normal.z);
            }
            p.popPose();
        }
        p.popPose();
    }
}
