/*
 * Block-entity renderer for the Abyss sonar, which hands drawing to AbyssModels using the sonar
 * mesh without its main-body faces. It also keeps the block drawn from far away and outside the
 * view frustum.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AbyssSonarEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public final class AbyssSonarRenderer implements BlockEntityRenderer<AbyssSonarEntity> {
    public AbyssSonarRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public int getViewDistance() {
        // Draws the block up to 256 blocks away rather than at the default range.
        return 256;
    }

    @Override
    public boolean shouldRenderOffScreen(AbyssSonarEntity entity) {
        return true;
    }

    @Override
    public void render(AbyssSonarEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        // Adding partialTick to the game time keeps the animation smooth between ticks.
        // entity.top() sets the direction the model is rotated to face.
        AbyssModels.draw(false, poseStack, buffer, light, overlay,
            (entity.getLevel().getGameTime() + partialTick) / 20.0D, entity.active() ? 1.0f : 0.0f,
            entity.top(), false);
    }
}
