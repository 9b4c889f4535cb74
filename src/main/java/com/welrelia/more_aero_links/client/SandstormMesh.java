/*
 * Loads the belt model from a bundled JSON array on the first draw and caches it. Each part has a
 * group name, a pivot origin, a material number and its quads, and each quad's normal is computed
 * from its first three vertices. draw makes two passes, opaque then translucent. It spins or
 * stretches parts around their origin based on group name, and draws some materials at full
 * brightness tinted by the pulse.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class SandstormMesh {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "more_aero_links",
            "textures/item/sandstorm_rocket_belt.png"
    );
    /**
     * Filled lazily by mesh() and reused on every later draw.
     */
    private static Part[] mesh;

    /**
     * Each vertex row holds x, y and z in sixteenths of a block, then u and v.
     */
    private record Quad(float[][] vertices, Vector3f normal) {
    }

    private record Part(String group, Vector3f origin, int material, Quad[] quads) {
    }

    private static Part[] mesh() {
        if (mesh != null) {
            return mesh;
        }
        // A missing resource throws here and ends up wrapped by the catch below.
        try (var reader = new InputStreamReader(Objects.requireNonNull(
                SandstormMesh.class.getResourceAsStream("/assets/more_aero_links/models/sandstorm_belt_mesh.json")
        ), StandardCharsets.UTF_8)) {
            var parts = JsonParser.parseReader(reader).getAsJsonArray();
            mesh = new Part[parts.size()];
            var cursor = 0;
            for (var part : parts) {
                var data = part.getAsJsonObject();
                var origin = data.getAsJsonArray("origin");
                var cutouts = data.getAsJsonArray("quads");
                // A part holds at most six quads; a seventh overflows the index and is turned into
                // an IllegalStateException.
                var quads = new Quad[6];
                var index = 0;
                for (var entry : cutouts) {
                    // Four vertices of x, y, z, u, v each
                    var vertices = new float[4][5];
                    for (var i = 0; i < 4; i++) {
                        for (var j = 0; j < 5; j++) {
                            vertices[i][j] = entry.getAsJsonArray().get(i).getAsJsonArray().get(j).getAsFloat();
                        }
                    }
                    // The normal is (v1-v0)×(v2-v0), so vertex order decides which way it faces.
                    // For v0 (0,0,0), v1 (1,0,0) and v2 (1,1,0) it is (0,0,1).
                    var first = new Vector3f(vertices[1][0] - vertices[0][0], vertices[1][1] - vertices[0][1], vertices[1][2] - vertices[0][2]);
                    var second = new Vector3f(vertices[2][0] - vertices[0][0], vertices[2][1] - vertices[0][1], vertices[2][2] - vertices[0][2]);
                    quads[index++] = new Quad(vertices, first.cross(second).normalize());
                }
                mesh[cursor++] = new Part(data.get("group").getAsString(),
                        new Vector3f(origin.get(0).getAsFloat(), origin.get(1).getAsFloat(), origin.get(2).getAsFloat()),
                        data.get("material").getAsInt(),
                        quads);
            }
            return mesh;
        } catch (Exception exception) {
            // Any read, parse or shape error becomes one unchecked exception.
            throw new IllegalStateException("Cannot load sandstorm belt mesh", exception);
        }
    }

    /**
     * time turns spinning parts 30 degrees per unit, spinDegrees is added on top, and pulse from 0
     * to 1 stretches and brightens parts.
     */
    public static void draw(PoseStack poseStack, MultiBufferSource source, int light, int overlay, double time, float pulse, double spinDegrees) {
        poseStack.pushPose();
        // Mesh coordinates are in sixteenths of a block.
        poseStack.scale(0.0625f, 0.0625f, 0.0625f);
        // First pass draws opaque parts, second pass the translucent material 8
        for (var layer = 0; layer < 2; layer++) {
            var buffer = source.getBuffer(layer == 0
                    ? RenderType.entityCutoutNoCull(TEXTURE)
                    : RenderType.entityTranslucent(TEXTURE));
            for (var part : mesh()) {
                // Material 8 is drawn only in the translucent pass, and every other material only
                // in the opaque pass.
                if ((part.material == 8) != (layer == 1)) {
                    continue;
                }
                poseStack.pushPose();
                var spin = part.group.contains("沙涡");
                var heat = part.group.contains("护瓣");
                if (spin || heat) {
                    // Translating to the origin and back makes rotation and scaling pivot on the
                    // part's origin, not on the mesh's zero point.
                    poseStack.translate(part.origin.x, part.origin.y, part.origin.z);
                    if (spin) {
                        // Groups starting with "左" turn one way and the others the opposite way.
                        // With time 2 and spinDegrees 90, that gives 150 and -150 degrees.
                        var sign = part.group.startsWith("左") ? 1 : -1;
                        poseStack.mulPose(Axis.YP.rotationDegrees((float) ((time * 30 + spinDegrees) * sign % 360)));
                    } else {
                        // Only x and z stretch: pulse 1 makes them 1.15 times as large.
                        poseStack.scale(1 + pulse * 0.15f, 1, 1 + pulse * 0.15f);
                    }
                    poseStack.translate(-part.origin.x, -part.origin.y, -part.origin.z);
                }
                var bright = part.material == 12 || part.material == 15 || part.material == 26;
                var textureLight = bright ? LightTexture.FULL_BRIGHT : light;
                // Bright materials 12, 15 and 26 ignore world light, and their tint goes from 0.75
                // at pulse 0 to 1.0 at pulse 1.
                var tint = bright ? 0.75f + pulse * 0.25f : 1;
                for (var quad : part.quads) {
                    for (var vertex : quad.vertices) {
                        // Both the position and the normal pass through the current pose, so
                        // animated parts shade correctly.
                        buffer.addVertex(poseStack.last(), vertex[0], vertex[1], vertex[2])
                                .setColor(tint, tint, tint, 1)
                                .setUv(vertex[3], vertex[4])
                                .setOverlay(overlay)
                                .setLight(textureLight)
                                .setNormal(poseStack.last(), quad.normal.x, quad.normal.y, quad.normal.z);
                    }
                }
                poseStack.popPose();
            }
        }
        poseStack.popPose();
    }
}
