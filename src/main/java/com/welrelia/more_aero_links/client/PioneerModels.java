/*
 * Loads the Pioneer laser mesh once from a bundled JSON array of polygons and draws it for a block
 * renderer. mesh() fan-splits each polygon into quads carrying position, UV and a face normal, and
 * caches the result in a static array. draw() orients the model by a facing direction, skips
 * effect faces, and animates two things by cycle state and age: the muzzle group slides, and the
 * charge groups scale up. Material indices chosen by glow() get brightness and full-bright
 * lighting that depend on whether the laser is loaded, idle, or firing shot type 2.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.PioneerCycle;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** Pioneer laser mesh loaded from JSON polygons and drawn as fan-split quads. */
public final class PioneerModels {
    /**
     * Every face is drawn from this one texture through a cutout, no-cull render type, so both
     * sides of each quad render.
     */
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("more_aero_links",
            "textures/block/pioneer_laser_atlas.png");

    /**
     * Stays null until the first successful load; after that, mesh() returns this same array on
     * every call.
     */
    private static Face[] faces;

    private PioneerModels() {
    }

    /**
     * Each v entry holds x, y, z in model pixels, then u and v already scaled to the 0..1 range.
     */
    record Face(String group, int mat, float[][] v, Vector3f normal, boolean effect) {
    }

    private static Face[] mesh() {
        if (faces != null)
            return faces;
        try (var in = new InputStreamReader(PioneerModels.class.getResourceAsStream(
                "/assets/more_aero_links/meshes/pioneer_laser.json"), StandardCharsets.UTF_8)) {
            var list = new ArrayList<Face>();
            for (var e : JsonParser.parseReader(in).getAsJsonArray()) {
                var o = e.getAsJsonObject();
                var positions = o.getAsJsonArray("p");
                var uvs = o.getAsJsonArray("uv");
                // A polygon with n points gives n-2 fan triangles; for a 4-point polygon the index
                // sets are {0,1,2,2} and {0,2,3,3}.
                for (int i = 1; i < positions.size() - 1; i++) {
                    // Triangle stored as a quad with the last corner repeated
                    int[] ids = { 0, i, i + 1, i + 1 };
                    var corners = new float[4][5];
                    for (int k = 0; k < 4; k++) {
                        var p = positions.get(ids[k]).getAsJsonArray();
                        var uv = uvs.get(ids[k]).getAsJsonArray();
                        for (int a = 0; a < 3; a++)
                            corners[k][a] = p.get(a).getAsFloat();
                        // Raw UVs are divided by 128 across and 64 down, so a u of 64 becomes 0.5.
                        corners[k][3] = uv.get(0).getAsFloat() / 128f;
                        corners[k][4] = uv.get(1).getAsFloat() / 64f;
                    }
                    // The normal is the normalized cross product (v1-v0) x (v2-v0), so the winding
                    // order of the JSON points sets which way it faces.
                    var n = new Vector3f(corners[1][0] - corners[0][0], corners[1][1] - corners[0][1],
                            corners[1][2] - corners[0][2])
                            .cross(new Vector3f(corners[2][0] - corners[0][0], corners[2][1] - corners[0][1],
                                    corners[2][2] - corners[0][2]))
                            .normalize();
                    list.add(new Face(o.get("group").getAsString(),
                            o.get("mat").getAsInt(), corners, n,
                            o.get("effect").getAsBoolean()));
                }
            }
            // The cache is only assigned here; if loading throws, faces stays null and the next
            // call tries again.
            return faces = list.toArray(Face[]::new);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load Pioneer laser mesh", e);
        }
    }

    /**
     * Only these listed material indices get the state-dependent brightness and lighting in
     * draw().
     */
    private static boolean glow(int mat) {
        return mat == 9 || mat == 10 || mat == 11 || mat == 18 || mat == 24 || mat == 25 || mat == 30;
    }

    public static void draw(PoseStack pose, MultiBufferSource buffers, int light, int overlay, int state,
            float age, int shotType, boolean loaded) {
        // Same as the full overload, with the facing fixed to Direction.UP.
        draw(pose, buffers, light, overlay, state, age, shotType, loaded, Direction.UP);
    }

    public static void draw(PoseStack pose, MultiBufferSource buffers, int light, int overlay, int state,
            float age, int shotType, boolean loaded, Direction facing) {
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TEX));
        // Muzzle offset in model pixels. PULSE dips to -1.8 at age 3 and returns to 0 from age 6
        // on. BEAM starts at -2.5 and decays, reaching about -0.92 at age 4. COOL eases from -0.5
        // at age 0 to 0 at age 10. Any other state gives 0.
        double slide = state == PioneerCycle.PULSE ? -1.8 * Math.sin(Math.PI * Math.min(1, age / 6f))
                : state == PioneerCycle.BEAM ? -2.5 * Math.exp(-age / 4.0) : state == PioneerCycle.COOL ? -.5 * (1 - age / 10f) : 0;
        pose.pushPose();
        // Rotates about the block centre, then switches to pixel units and shifts down 8 pixels,
        // so the model's y=0 lies on the face opposite the facing.
        pose.translate(.5, .5, .5);
        pose.mulPose(facing.getRotation());
        pose.scale(1 / 16f, 1 / 16f, 1 / 16f);
        pose.translate(0, -8, 0);
        for (var f : mesh()) {
            boolean ball = f.group.equals("蓄力球") || f.group.equals("蓄力外环");
            // 跳过特效面
            if (f.effect) {
                continue;
            }
            pose.pushPose();
            // Only this group follows slide; every other group stays in place.
            if (f.group.equals("炮口伸缩组"))
                pose.translate(0, slide, 0);
            // Scales the two charge groups about y=41.75 with s = clamp(age/20, 0.02, 1), so age
            // 10 gives half size and age 0 gives 0.02 rather than zero.
            if (ball) {
                pose.translate(0, 41.75, 0);
                float s = Math.max(.02f, Math.min(1, age / 20f));
                pose.scale(s, s, s);
                pose.translate(0, -41.75, 0);
            }
            boolean g = glow(f.mat);
            // Glow faces are 0.25 when unloaded and idle, otherwise 1.0 for shot type 2 and 0.72
            // for other shots. All other faces stay at 1.0.
            float b = g ? ((!loaded && state == PioneerCycle.IDLE) ? .25f : (shotType == 2 ? 1f : .72f)) : 1f;
            // Glow faces become full-bright whenever the laser is loaded or not idle; in every
            // other case they use the world light passed in.
            for (float[] p : f.v)
                vc.addVertex(pose.last(), p[0], p[1], p[2])
                        .setColor(b, b, b, 1)
                        .setUv(p[3], p[4]).setOverlay(overlay)
                        .setLight(g && (loaded || state != PioneerCycle.IDLE) ? LightTexture.FULL_BRIGHT : light)
                        .setNormal(pose.last(), f.normal.x, f.normal.y, f.normal.z);
            pose.popPose();
        }
        pose.popPose();
    }
}
