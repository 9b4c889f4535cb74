/*
 * Draws the warp core block entity from a JSON mesh of parts, each with a kind, an index, a pivot
 * origin, a material number and six textured quads. The mesh is parsed from resources once, on
 * first draw, into a static array. render turns the model to the block's FACING and calls draw
 * with time in seconds and phase 1 while the core is active with a valid structure; draw is static
 * so other code can show the same model with its own time and phase. Inside draw each part's spin,
 * bob and offset follow its kind and the phase, and glowing materials switch lighting and
 * brightness.
 */
package com.welrelia.more_aero_links.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welrelia.more_aero_links.WarpCoreBlock;
import com.welrelia.more_aero_links.WarpCoreEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class WarpRenderer implements BlockEntityRenderer<WarpCoreEntity> {
    private static final ResourceLocation NORMAL = ResourceLocation.fromNamespaceAndPath("more_aero_links","textures/block/annihilation_warp_core.png");
    private static final ResourceLocation BLUE = ResourceLocation.fromNamespaceAndPath("more_aero_links","textures/block/annihilation_warp_core.png");
    /**
     * quads holds six quads of four vertices, each x, y, z, u, v, with positions in sixteenths of
     * a block.
     */
    private record Part(String kind,int index,Vector3f origin,int material,float[][][] quads){}
    private static Part[] mesh;

    public WarpRenderer(BlockEntityRendererProvider.Context context){}

    /**
     * A missing resource or malformed JSON is rethrown as IllegalStateException. Each part needs
     * at least six quads of four vertices with five numbers each; extra entries are ignored.
     */
    private static Part[] mesh(){if(mesh!=null)return mesh;try(var reader=new InputStreamReader(WarpRenderer.class.getResourceAsStream("/assets/more_aero_links/meshes/annihilation_warp_core_mesh.json"),StandardCharsets.UTF_8)){var parts=JsonParser.parseReader(reader).getAsJsonArray();mesh=new Part[parts.size()];int out=0;for(JsonElement element:parts){var part=element.getAsJsonObject();var origin=part.getAsJsonArray("origin");var quadArray=part.getAsJsonArray("quads");var quads=new float[6][4][5];for(int q=0;q<6;q++)for(int v=0;v<4;v++)for(int a=0;a<5;a++)quads[q][v][a]=quadArray.get(q).getAsJsonArray().get(v).getAsJsonArray().get(a).getAsFloat();mesh[out++]=new Part(part.get("kind").getAsString(),part.get("index").getAsInt(),new Vector3f(origin.get(0).getAsFloat(),origin.get(1).getAsFloat(),origin.get(2).getAsFloat()),part.get("material").getAsInt(),quads);}return mesh;}catch(Exception e){throw new IllegalStateException("Unable to load warp core mesh",e);}}

    @Override public boolean shouldRenderOffScreen(WarpCoreEntity entity) { return true; }

    @Override public void render(WarpCoreEntity entity,float partial,PoseStack pose,MultiBufferSource buffers,int light,int overlay) {
        // Rotates about the block centre by 180 minus the facing's yaw, so the model turns with
        // the block.
        pose.pushPose(); pose.translate(.5,0,.5); pose.mulPose(Axis.YP.rotationDegrees(180-entity.getBlockState().getValue(WarpCoreBlock.FACING).toYRot())); pose.translate(-.5,0,-.5);
        // Game time plus partial tick divided by 20 gives smooth time in seconds.
        draw(pose,buffers,light,overlay,(entity.getLevel().getGameTime()+partial)/20.0,entity.phase>0&&entity.structureValid()?1:0,0);
        pose.popPose();
    }

    public static void draw(PoseStack pose,MultiBufferSource buffers,int light,int overlay,double time,int phase,float blend){
        var consumer=buffers.getBuffer(RenderType.entityCutoutNoCull(NORMAL));
        for(Part part:mesh()){
            // Scaling by 1/16 lets mesh coordinates and the later translations be given in pixels.
            pose.pushPose(); pose.translate(.5,0,.5); pose.scale(.0625f,.0625f,.0625f); float spin=0;
            // Any nonzero phase spins parts by kind: core 30°, inner 18° and outer -18° per
            // second, others not at all. At 10 seconds the core has turned 300°.
            if(phase!=0) spin=(float)((time*(part.kind.equals("core")?30:part.kind.equals("inner")?18:part.kind.equals("outer")?-18:0))%360);
            // Translating to the origin, rotating and translating back spins the part about its
            // own pivot.
            pose.translate(part.origin.x,part.origin.y,part.origin.z); pose.mulPose(Axis.YP.rotationDegrees(spin)); pose.translate(-part.origin.x,-part.origin.y,-part.origin.z);
            if(phase>0){
                // The core bobs 0.45 pixels up and down with a 3-second period.
                if(part.kind.equals("core")) pose.translate(0,.45*Math.sin(time*Math.PI*2/3),0);
                // The text after "armor" must be an integer; "armor1" gives a = π/2 and moves the
                // piece by (-0.85, 0.55, 0.85) pixels.
                if(part.kind.startsWith("armor")){double a=Integer.parseInt(part.kind.substring(5))*Math.PI/2;pose.translate(-.85*(Math.cos(a)+Math.sin(a)),.55,-.85*(Math.cos(a)-Math.sin(a)));}
            }
            // Materials 8..11 are the glowing parts: full bright and pulsing while active.
            boolean glow=part.material>=8&&part.material<=11; int lightValue=phase>0&&glow?LightTexture.FULL_BRIGHT:light; float baseBrightness=glow?phase==0?.28f:(float)(.75+.25*Math.sin(time*Math.PI*2/3)):1;
            for(float[][] quad:part.quads) {
                // The face normal is the cross product of the edges from vertex 0 to vertices 1
                // and 2, so its direction follows the vertex order.
                Vector3f normal=new Vector3f(quad[1][0]-quad[0][0],quad[1][1]-quad[0][1],quad[1][2]-quad[0][2]).cross(new Vector3f(quad[2][0]-quad[0][0],quad[2][1]-quad[0][1],quad[2][2]-quad[0][2])).normalize();
                for(float[] vertex:quad) {
                    // The normal is passed with the current pose so it turns with the spins and
                    // facing rotation.
                    consumer.addVertex(pose.last(),vertex[0],vertex[1],vertex[2]).setColor(baseBrightness,baseBrightness,baseBrightness,1).setUv(vertex[3],vertex[4]).setOverlay(overlay).setLight(lightValue).setNormal(pose.last(),normal.x,normal.y,normal.z);
                }
            }
            pose.popPose();
        }
    }
}
