/*
 * Draws the soul gyro block entity from a mesh read from a bundled JSON resource and cached in a
 * static field for later frames. render blends the block entity's animation counter across the
 * partial tick and reads the shaft angle from the kinetic renderer helper. It passes both to draw
 * with a working flag of 1 or 0. draw is public and static, so it needs no block entity. It walks
 * every part, places it in 1/16-block units, spins and bobs the moving kinds, and emits each quad
 * with a flat normal and a light and tint chosen from its material.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonParser;
import com.welrelia.more_aero_links.SoulGyroEntity;
import com.mojang.blaze3d.vertex.PoseStack;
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

public final class SoulGyroRenderer implements BlockEntityRenderer<SoulGyroEntity> {
    private static final ResourceLocation NORMAL = ResourceLocation.fromNamespaceAndPath("more_aero_links",
            "textures/block/soul_gyro.png");
    private static final ResourceLocation BLUE = ResourceLocation.fromNamespaceAndPath("more_aero_links",
            "textures/block/soul_gyro.png");
    /**
     * Null until the first mesh() call fills it; once loaded, later calls return this same array.
     */
    private static Part[] mesh;

    public SoulGyroRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    /**
     * Each JSON entry must hold exactly six quads of four vertices with five floats each (x, y, z,
     * u, v), plus kind, index, origin and material; a short array, a missing field or a missing
     * resource ends the load and is rethrown as an IllegalStateException.
     */
    private static Part[] mesh() {
        if (mesh != null) return mesh;
        try (var reader = new InputStreamReader(SoulGyroRenderer.class.getResourceAsStream(
                "/assets/more_aero_links/models/soul_gyro_mesh.json"), StandardCharsets.UTF_8)) {
            var parts = JsonParser.parseReader(reader).getAsJsonArray();
            mesh = new Part[parts.size()];
            int p = 0;
            for (var element : parts) {
                var object = element.getAsJsonObject();
                var origin = object.getAsJsonArray("origin");
                var encoded = object.getAsJsonArray("quads");
                var quads = new float[6][4][5];
                for (int q = 0; q < 6; q++) for (int v = 0; v < 4; v++) for (int c = 0; c < 5; c++)
                        quads[q][v][c] = encoded.get(q).getAsJsonArray().get(v).getAsJsonArray().get(c).getAsFloat();
                mesh[p++] = new Part(object.get("kind").getAsString(), object.get("index").getAsInt(),
                        new Vector3f(origin.get(0).getAsFloat(), origin.get(1).getAsFloat(), origin.get(2).getAsFloat()),
                        object.get("material").getAsInt(), quads);
            }
            return mesh;
        } catch (Exception exception) {
            throw new IllegalStateException("Unable to load Soul Gyro mesh", exception);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(SoulGyroEntity gyro) {
        // Returning true keeps the renderer drawing even when the block's own bounds are outside
        // the view.
        return true;
    }

    @Override
    public void render(SoulGyroEntity gyro, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        // Blends the previous and current counters by partialTick and divides by 20; previous 38,
        // current 40 and partialTick 0.5 give 39 / 20 = 1.95.
        double animation = (gyro.previousAnimation + (gyro.animation - gyro.previousAnimation) * partialTick)
                / 20.0;
        float shaftAngle = KineticBlockEntityRenderer.getAngleForBe(gyro, gyro.getBlockPos(), Direction.Axis.Y) * Mth.RAD_TO_DEG;
        draw(poseStack, buffer, packedLight, packedOverlay, animation, gyro.isWorking() ? 1 : 0, shaftAngle);
    }

    public static void draw(PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay,
            double animation, int level, float shaftAngle) {
        var vertices = buffer.getBuffer(RenderType.entityCutoutNoCull(NORMAL));
        for (var part : mesh()) {
            poseStack.pushPose();
            // Moves to the horizontal centre of the block and then scales by 1/16, so mesh
            // coordinates and the later translations are in pixel units.
            poseStack.translate(0.5, 0, 0.5);
            poseStack.scale(0.0625f, 0.0625f, 0.0625f);
            // Shafts follow the kinetic angle; when idle every other part stays at 0, and when
            // working the angle is animation times 36 for the core, 12 for the ring, -12 for the
            // motes and 0 otherwise, wrapped by % 360, so animation 2.0 turns the core 72, the
            // ring 24 and the motes -24 degrees.
            float angle = part.kind.equals("shaft") ? shaftAngle : level == 0 ? 0 : (float)(animation
                    * (part.kind.equals("core") ? 36 : part.kind.equals("ring") ? 12 : part.kind.equals("motes") ? -12 : 0) % 360);
            // Moving parts turn about their own origin on the Y axis by translating there,
            // rotating and translating back; body parts keep the block's frame.
            if (!part.kind.equals("body")) {
                poseStack.translate(part.origin.x, part.origin.y, part.origin.z);
                poseStack.mulPose(Axis.YP.rotationDegrees(angle));
                poseStack.translate(-part.origin.x, -part.origin.y, -part.origin.z);
            }
            if (level > 0) {
                // The sine repeats every 3 animation units; at 0.75 it peaks at 1, lifting the
                // core 0.8 + 0.65 = 1.45 pixels and the ring and motes 0.45.
                double pulse = Math.sin(animation * Math.PI * 2 / 3);
                if (part.kind.equals("core")) poseStack.translate(0, 0.8 + pulse * 0.65, 0);
                else if (part.kind.equals("ring") || part.kind.equals("motes"))
                    poseStack.translate(0, pulse * 0.45, 0);
            }
            // Materials 8 to 11 glow: full brightness while working, dimmed otherwise
            boolean emissive = part.material >= 8 && part.material <= 11;
            int light = level > 0 && emissive ? LightTexture.FULL_BRIGHT : packedLight;
            // Non-emissive parts are untinted; emissive ones sit at 0.28 when idle and swing
            // between 0.5 and 1.0 with the same pulse while working.
            float glow = emissive ? (level == 0 ? 0.28f : (float)(0.75
                    + 0.25 * Math.sin(animation * Math.PI * 2 / 3))) : 1;
            for (var quad : part.quads()) {
                // The face normal comes from the first three vertices, so its direction follows
                // their winding order and they must not lie on one line.
                var normal = new Vector3f(quad[1][0] - quad[0][0], quad[1][1] - quad[0][1], quad[1][2] - quad[0][2])
                        .cross(new Vector3f(quad[2][0] - quad[0][0], quad[2][1] - quad[0][1], quad[2][2] - quad[0][2]))
                        .normalize();
                for (var vertex : quad)
                    vertices.addVertex(poseStack.last(), vertex[0], vertex[1], vertex[2])
                            .setColor(glow, glow, glow, 1).setUv(vertex[3], vertex[4]).setOverlay(packedOverlay)
                            .setLight(light).setNormal(poseStack.last(), normal.x, normal.y, normal.z);
            }
            poseStack.popPose();
        }
    }

    private record Part(String kind, int index, Vector3f origin, int material, float[][][] quads) {
    }
}
