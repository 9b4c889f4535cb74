/*
 * Draws the storm turbine block entity from mesh parts parsed once from a bundled JSON resource
 * and kept in a static cache. render interpolates spin between ticks, builds a looping time in
 * seconds and calls the private draw with skipBaked set, which leaves body and port parts out; the
 * public overload draws them as well. Each part gets its own pose: centered, turned to the facing,
 * scaled to sixteenths, then spun or stretched by its kind.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrelia.more_aero_links.MachineOrientation;
import com.welrelia.more_aero_links.StormTurbineEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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

public final class TurbineRenderer implements BlockEntityRenderer<StormTurbineEntity> {
    private static final ResourceLocation NORMAL = ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/block/storm_turbine.png");
    private static final ResourceLocation BLUE = ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/block/storm_turbine.png");

    /**
     * Each part holds six quads of four vertices, and a vertex holds x, y, z in sixteenths of a
     * block followed by u and v. kind picks the transform in draw, and index offsets the mach and
     * spark animations.
     */
    private record Part(String kind, int index, Vector3f origin, int material, float[][][] quads) {}
    private static Part[] mesh;

    public TurbineRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Parses the resource on the first call and returns the cached array after that. Any read or
     * parse failure, including a part with fewer than six quads, is rethrown as
     * IllegalStateException.
     */
    private static Part[] mesh() {
        if (mesh != null) return mesh;
        try (InputStreamReader reader = new InputStreamReader(TurbineRenderer.class.getResourceAsStream("/assets/more_aero_links/meshes/storm_turbine_mesh.json"), StandardCharsets.UTF_8)) {
            JsonArray parts = JsonParser.parseReader(reader).getAsJsonArray();
            mesh = new Part[parts.size()];
            int n = 0;
            for (JsonElement element : parts) {
                JsonObject part = element.getAsJsonObject();
                JsonArray origin = part.getAsJsonArray("origin"), raw = part.getAsJsonArray("quads");
                float[][][] quads = new float[6][4][5];
                for (int q = 0; q < 6; q++) for (int v = 0; v < 4; v++) for (int c = 0; c < 5; c++)
                    quads[q][v][c] = raw.get(q).getAsJsonArray().get(v).getAsJsonArray().get(c).getAsFloat();
                mesh[n++] = new Part(part.get("kind").getAsString(), part.get("index").getAsInt(), new Vector3f(origin.get(0).getAsFloat(), origin.get(1).getAsFloat(), origin.get(2).getAsFloat()), part.get("material").getAsInt(), quads);
            }
            return mesh;
        } catch (Exception error) { throw new IllegalStateException("Unable to load Tengyan V4 mesh", error); }
    }

    @Override public int getViewDistance() { return 256; }
    @Override public boolean shouldRenderOffScreen(StormTurbineEntity target) { return true; }

    @Override
    public void render(StormTurbineEntity target, float partialTick, PoseStack p, MultiBufferSource buffers, int light, int overlay) {
        // Game time wraps every 72000 ticks and is divided by 20 to give seconds. For example,
        // tick 72010 with partialTick .5 gives (10 + .5) / 20 = .525.
        double time = (target.getLevel().getGameTime() % 72000L + partialTick) / 20.0;
        // wrapDegrees takes the short way across the 360 seam. previousSpin 350 with spin 10 and
        // partialTick .5 gives 350 + 20 * .5 = 360, not a backward turn.
        float spin = target.previousSpin + Mth.wrapDegrees(target.spin - target.previousSpin) * partialTick;
        draw(p, buffers, light, overlay, time, target.isActive() ? 1 : 0, target.getThrust(), target.spool, spin, target.getBlockDirection(), true);
    }

    public static void draw(PoseStack p, MultiBufferSource source, int light, int overlay, double time, int variant, double thrust, float spool, float spin, Direction facing) {
        draw(p, source, light, overlay, time, variant, thrust, spool, spin, facing, false);
    }

    private static void draw(PoseStack p, MultiBufferSource source, int light, int overlay, double time, int variant, double thrust, float spool, float spin, Direction facing, boolean skipBaked) {
        VertexConsumer buffer = source.getBuffer(RenderType.entityCutoutNoCull(NORMAL));
        for (Part part : mesh()) {
            if (skipBaked && (part.kind.equals("body") || part.kind.equals("port"))) continue;
            boolean effect = part.kind.equals("mach") || part.kind.equals("jet") || part.kind.equals("spark");
            // exhaust effects are only drawn while the turbine runs
            if (effect && variant == 0) continue;
            p.pushPose();
            // With these steps, mesh point (0, 8, 0) lands on the block center. That point is the
            // pivot the rotor spin about Z uses below.
            p.translate(.5, .5, .5);
            if (!part.kind.equals("port")) p.mulPose(MachineOrientation.rotation(facing));
            p.scale(.0625F, .0625F, .0625F);
            p.translate(0, -8, 0);
            if (part.kind.equals("rotor")) { p.translate(0, 8, 0); p.mulPose(Axis.ZP.rotationDegrees(spin)); p.translate(0, -8, 0); }
            if (effect) {
                float length = .45F + 2.55F * (float) StormTurbineEntity.thrustFraction(thrust);
                p.translate(0, 8, -10);
                // Effects scale about mesh point (0, 8, -10), and spool is floored at .05 so they
                // never vanish. length grows from .45 at thrust fraction 0 to 3 at 1. Spool .5
                // with length 3 gives scales .5, .5, 1.5.
                p.scale(Math.max(.05F, spool), Math.max(.05F, spool), length * Math.max(.05F, spool));
                p.translate(0, -8, 10);
                // Mach parts pulse their cross-section by up to 6%, and each index lags one radian
                // behind the one before.
                if (part.kind.equals("mach")) { float pulse = (float)(1+.06*Math.sin(time*14-part.index)); p.translate(0,8,0); p.scale(pulse,pulse,1); p.translate(0,-8,0); }
                // Sparks loop 1.6 times a second, spiralling from radius 1 out to 4.7 while moving
                // back 17. Index 0 at time .25 gives progress .4, angle 2, radius 2.48 and z -6.8.
                if (part.kind.equals("spark")) { double progress=(time*1.6+part.index/18.0)%1; double angle=part.index*2.4+progress*5; p.translate(Math.cos(angle)*(1+progress*3.7),Math.sin(angle)*(1+progress*3.7),-progress*17); }
            }
            // Materials 8 to 11 glow at full brightness while the variant is positive and are
            // dimmed to a .16 tint when it is 0.
            boolean glowing=part.material>=8&&part.material<=11, active=variant>0&&glowing;
            int outLight=active?LightTexture.FULL_BRIGHT:light;
            float shade=variant==0&&glowing?.16F:1;
            for (float[][] quad : part.quads) {
                // The face normal is the cross product of edges 0 to 1 and 0 to 2, so it follows
                // the vertex winding. setNormal then transforms it by the current pose.
                Vector3f normal = new Vector3f(quad[1][0]-quad[0][0], quad[1][1]-quad[0][1], quad[1][2]-quad[0][2]).cross(new Vector3f(quad[2][0]-quad[0][0], quad[2][1]-quad[0][1], quad[2][2]-quad[0][2])).normalize();
                for (float[] vertex : quad) buffer.addVertex(p.last(), vertex[0], vertex[1], vertex[2]).setColor(shade,shade,shade,1).setUv(vertex[3], vertex[4]).setOverlay(overlay).setLight(outLight).setNormal(p.last(), normal.x, normal.y, normal.z);
            }
            p.popPose();
        }
    }
}
