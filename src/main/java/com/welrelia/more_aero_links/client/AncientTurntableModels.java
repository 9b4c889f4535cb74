/*
 * Draws the ancient turntable from a cached JSON quad list plus a generated shaft. Each face's
 * group picks the transforms it gets from the yaw, pitch and drive angles. The shaft is a
 * 4×8×4-pixel box rotated by the yaw drive angle, and its top and bottom use a separate cap
 * texture. All geometry is in pixel units under a 1/16 scale.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrelia.more_aero_links.AncientTurntableEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** Draws the turntable mesh loaded from JSON plus the shaft as a six-faced cuboid. */
public final class AncientTurntableModels {
    private static final ResourceLocation STONE = ResourceLocation.fromNamespaceAndPath("more_aero_links",
        "textures/block/ancient_sandstone_turntable.png");
    private static final ResourceLocation SHAFT = ResourceLocation.fromNamespaceAndPath("create", "textures/block/axis.png");
    private static final ResourceLocation CAP = ResourceLocation.fromNamespaceAndPath("create", "textures/block/axis_top.png");
    /**
     * Filled on first call and reused after that. Each entry is one quad with a group, four points
     * p and four uvs.
     */
    private static List<JsonObject> mesh;

    private static List<JsonObject> mesh() {
        if (mesh == null) try (var reader = new InputStreamReader(AncientTurntableModels.class.getResourceAsStream(
            "/assets/more_aero_links/models/ancient_turntable_mesh.json"), StandardCharsets.UTF_8)) {
            mesh = new ArrayList<>();
            for (var element : JsonParser.parseReader(reader).getAsJsonArray()) mesh.add(element.getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return mesh;
    }

    /**
     * yaw and pitch pose the turntable in degrees. yawRotation turns the shaft, and pitchRotation
     * turns the pitch_input parts about y.
     */
    public static void draw(PoseStack pose, MultiBufferSource buffer, int light, int overlay,
                            float yaw, float pitch, float yawRotation, float pitchRotation) {
        pose.pushPose();
        pose.scale(1 / 16f, 1 / 16f, 1 / 16f);
        // lift is given in blocks and turned into pixels. A lift of 0.25 gives 4 pixels, which
        // raises the pitch pivot by 4 and stretches the lift group by 1 + 4/1.5 ≈ 3.67 from y =
        // 13.
        float lift = AncientTurntableEntity.lift(pitch) * 16f;
        for (var object : mesh()) {
            String group = object.get("group").getAsString();
            pose.pushPose();
            // Groups yaw, pitch and lift all follow the yaw. Only then does pitch tilt about x at
            // y = 15 + lift, while lift stretches in y.
            if (group.equals("yaw") || group.equals("pitch") || group.equals("lift")) {
                pose.mulPose(Axis.YP.rotationDegrees(-yaw));
            }
            if (group.equals("pitch")) {
                pose.translate(0, 15f + lift, 0);
                pose.mulPose(Axis.XP.rotationDegrees(pitch));
                pose.translate(0, -15f, 0);
            }
            if (group.equals("lift")) {
                pose.translate(0, 13f, 0);
                pose.scale(1, 1 + lift / 1.5f, 1);
                pose.translate(0, -13f, 0);
            }
            if (group.equals("pitch_input")) {
                pose.translate(0, 8f, 0);
                pose.mulPose(Axis.YP.rotationDegrees(pitchRotation));
                pose.translate(0, -8f, 0);
            }
            var p = object.getAsJsonArray("p");
            var uv = object.getAsJsonArray("uv");
            var p0 = vec(p.get(0));
            // The normal comes from the first three points of the quad, so their winding sets its
            // direction.
            var normal = vec(p.get(1)).sub(p0).cross(vec(p.get(2)).sub(p0)).normalize();
            var consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(STONE));
            for (int i = 0; i < 4; i++) {
                var vertex = vec(p.get(i));
                var texture = uv.get(i).getAsJsonArray();
                consumer.addVertex(pose.last(), vertex.x, vertex.y, vertex.z).setColor(1f, 1f, 1f, 1f)
                    .setUv(texture.get(0).getAsFloat() / 256f, texture.get(1).getAsFloat() / 32f)
                    .setOverlay(overlay).setLight(light).setNormal(pose.last(), normal.x, normal.y, normal.z);
            }
            pose.popPose();
        }
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(yawRotation));
        // Corners of the shaft box from (-2, 0, -2) to (2, 8, 2): 0–3 lie on z = -2 and 4–7 on z =
        // 2.
        float[][] v = {{-2, 0, -2}, {2, 0, -2}, {2, 8, -2}, {-2, 8, -2}, {-2, 0, 2}, {2, 0, 2}, {2, 8, 2}, {-2, 8, 2}};
        // Face 0 {0,3,2,1} gives (0,8,0) × (4,8,0) = (0,0,-32), which points toward -z. The other
        // faces are wound so that their normals also point outward.
        int[][] faces = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 1, 5, 4}, {3, 7, 6, 2}, {0, 4, 7, 3}, {1, 2, 6, 5}};
        for (int face = 0; face < faces.length; face++) {
            int[] index = faces[face];
            var normal = new Vector3f(v[index[1]]).sub(new Vector3f(v[index[0]]))
                .cross(new Vector3f(v[index[2]]).sub(new Vector3f(v[index[0]]))).normalize();
            // Faces 2 and 3 are the y = 0 and y = 8 ends and take the cap texture.
            boolean cap = face == 2 || face == 3;
            var consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(cap ? CAP : SHAFT));
            for (int i = 0; i < 4; i++) {
                var vertex = v[index[i]];
                consumer.addVertex(pose.last(), vertex[0], vertex[1], vertex[2]).setColor(1f, 1f, 1f, 1f)
                    .setUv((i == 1 || i == 2 ? 10 : 6) / 16f, (cap ? (i >= 2 ? 10 : 6) : (i >= 2 ? 8 : 0)) / 16f)
                    .setOverlay(overlay).setLight(light).setNormal(pose.last(), normal.x, normal.y, normal.z);
            }
        }
        pose.popPose();
        pose.popPose();
    }

    private static Vector3f vec(JsonElement element) {
        var array = element.getAsJsonArray();
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }
}
