// Stand-in for Minecraft's LevelRenderer: only what More Aero Links' mixins target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final RenderBuffers renderBuffers;

    public LevelRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher,
            BlockEntityRenderDispatcher blockEntityRenderDispatcher, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        this.renderBuffers = renderBuffers;
    }

    // One frame: the terrain layers, then the block entities of the client level's loaded chunks
    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
            LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        Vec3 eye = camera.getPosition();
        for (RenderType layer : RenderType.chunkBufferLayers()) renderSectionLayer(layer, eye.x, eye.y, eye.z, frustumMatrix, projectionMatrix);
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        MultiBufferSource buffers = renderBuffers.bufferSource();
        // Every block entity in every loaded chunk is drawn, with no frustum culling, unlike
        // Minecraft, which draws only those in visible sections; entities, sky and weather are not
        // drawn here at all.
        for (LevelChunk chunk : minecraft.level.loadedChunks())
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                BlockPos pos = blockEntity.getBlockPos();
                PoseStack poseStack = new PoseStack();
                poseStack.translate(pos.getX() - eye.x, pos.getY() - eye.y, pos.getZ() - eye.z);
                blockEntityRenderDispatcher.render(blockEntity, partialTick, poseStack, buffers);
            }
    }

    // No sections are compiled: a layer only opens its buffer
    private void renderSectionLayer(RenderType renderType, double x, double y, double z, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        renderBuffers.bufferSource().getBuffer(renderType);
    }
}
