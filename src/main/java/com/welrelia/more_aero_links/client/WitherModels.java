/*
 * Loads the controller and receiver meshes from JSON resources on first use and draws them part by
 * part with simple animation. Each cached Part carries a kind that selects its animation, a pivot
 * origin, a material number that decides emissive lighting, and six four-vertex quads. draw's
 * state argument sets the behaviour: 0 hides light parts and dims emissive ones, any higher value
 * animates parts and lights emissive ones fully, and 2 also selects the BLUE texture constant.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class WitherModels {
    private static final ResourceLocation NORMAL =
            ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/block/wither_network.png");
    private static final ResourceLocation BLUE =
            ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/block/wither_network.png");
    private record Part(String kind, int index, Vector3f origin, int material, float[][][] quads) {}
    /**
     * Cache keyed by the controller flag, so it holds at most two meshes.
     */
    private static final Map<Boolean, Part[]> meshes = new HashMap<>();

    private static Part[] mesh(boolean controller) {
        var cached = meshes.get(controller);
        if (cached != null) {
            return cached;
        }

        // A missing resource or malformed JSON is rethrown as IllegalStateException, and nothing
        // is cached, so a partly parsed mesh is never drawn.
        try (
                var reader = new InputStreamReader(WitherModels.class.getResourceAsStream(
                        "/assets/more_aero_links/models/wither_" + (controller ? "controller" : "receiver") + "_mesh.json"),
                        StandardCharsets.UTF_8)
        ) {
            var parsedParts = JsonParser.parseReader(reader).getAsJsonArray();
            var parts = new Part[parsedParts.size()];
            var next = 0;
            for (var parsedPart : parsedParts) {
                var part = parsedPart.getAsJsonObject();
                var origin = part.getAsJsonArray("origin");
                var sourceQuads = part.getAsJsonArray("quads");
                // Each part is read as exactly six quads of four vertices, each x, y, z, u, v;
                // extra entries are ignored and fewer raise an exception.
                var quads = new float[6][4][5];
                for (var face = 0; face < 6; face++) for (var vertex = 0; vertex < 4; vertex++) for (var value = 0; value < 5; value++)
                    quads[face][vertex][value] = sourceQuads.get(face).getAsJsonArray().get(vertex).getAsJsonArray().get(value).getAsFloat();
                parts[next++] = new Part(part.get("kind").getAsString(), part.get("index").getAsInt(),
                        new Vector3f(origin.get(0).getAsFloat(), origin.get(1).getAsFloat(), origin.get(2).getAsFloat()),
                        part.get("material").getAsInt(), quads);
            }
            meshes.put(controller, parts);
            return parts;
        } catch (Exception exception) {
            throw new IllegalStateException("Unable to load Tengyan V4 mesh", exception);
        }
    }

    public static void draw(boolean controller, PoseStack pose, MultiBufferSource buffers, int light,
                            int overlay, double time, int state) {
        var consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(state == 2 ? BLUE : NORMAL));
        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // Mesh units are sixteenths of a block, with the mesh origin at the centre of the block's
        // bottom face.
        pose.scale(1 / 16F, 1 / 16F, 1 / 16F);
        for (var part : mesh(controller)) {
            // Inactive models hide their flame, spark and window parts.
            if (state == 0 && (part.kind.equals("flame") || part.kind.equals("spark") || part.kind.equals("window"))) {
                continue;
            }
            pose.pushPose();
            var sx = 1F;
            var sy = 1F;
            var sz = 1F;
            var ox = 0F;
            var oy = 0F;
            var oz = 0F;
            var yaw = 0F;
            if (state > 0) {
                // One animation cycle per unit of time, and the renderers pass seconds. Right and
                // left slide out 0 to 1.1, spine rises 0 to 0.6 at double rate, scan sweeps ±3.5
                // at half rate, and core scales 0.92 to 1.08 in x and y while moving 0 to 0.36
                // toward -z.
                var phase = time * Math.PI * 2;
                switch (part.kind) {
                    case "right" -> ox = (float) (0.55 * (1 + Math.sin(phase)));
                    case "left" -> ox = (float) (-0.55 * (1 + Math.sin(phase)));
                    case "spine" -> oy = (float) (0.30 * (1 + Math.sin(phase * 2)));
                    case "scan" -> oy = (float) (3.5 * Math.sin(phase / 2));
                    case "core" -> {
                        sx = sy = (float) (1 + 0.08 * Math.sin(phase * 2));
                        oz = (float) (-0.18 * (1 + Math.sin(phase * 2)));
                    }
                    default -> {
                    }
                }
            }
            // Offset, rotation and scale act about part.origin: move to origin plus offset,
            // transform, then move back, so scaling leaves the origin fixed.
            pose.translate(ox + part.origin.x, oy + part.origin.y, oz + part.origin.z);
            pose.mulPose(Axis.YP.rotationDegrees(yaw));
            pose.scale(sx, sy, sz);
            pose.translate(-part.origin.x, -part.origin.y, -part.origin.z);
            // Materials 8 to 11 are full bright when active and darkened to 16% grey when
            // inactive; all others use world light at full colour.
            var emissive = part.material >= 8 && part.material <= 11;
            var packedLight = state > 0 && emissive ? LightTexture.FULL_BRIGHT : light;
            var shade = state == 0 && emissive ? 0.16F : 1F;
            for (var quad : part.quads) {
                // Face normal from the first two edges of the quad.
                var normal = new Vector3f(quad[1][0] - quad[0][0], quad[1][1] - quad[0][1], quad[1][2] - quad[0][2])
                        .cross(new Vector3f(quad[2][0] - quad[0][0], quad[2][1] - quad[0][1], quad[2][2] - quad[0][2]))
                        .normalize();
                for (var vertex : quad) {
                    // The normal passes through the pose, so it follows the part's rotation and
                    // scale.
                    consumer.addVertex(pose.last(), vertex[0], vertex[1], vertex[2])
                            .setColor(shade, shade, shade, 1F).setUv(vertex[3], vertex[4])
                            .setOverlay(overlay).setLight(packedLight)
                            .setNormal(pose.last(), normal.x, normal.y, normal.z);
                }
            }
            pose.popPose();
        }
        pose.popPose();
    }
}
