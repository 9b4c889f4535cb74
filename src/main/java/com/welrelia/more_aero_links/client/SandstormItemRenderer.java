/*
 * Draws the belt as an item with the shared mesh. Pulse and extra spin are always 0, so only the
 * slow idle spin driven by level game time shows.
 */
package com.welrelia.more_aero_links.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class SandstormItemRenderer extends BlockEntityWithoutLevelRenderer {

    public SandstormItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext context,
            PoseStack poseStack,
            MultiBufferSource source,
            int light,
            int overlay
    ) {
        poseStack.pushPose();
        // Centres the mesh on x and z in the item's unit cube and lowers it by 0.40625, which is
        // 6.5/16.
        poseStack.translate(0.5, -0.40625, 0.5);
        SandstormMesh.draw(poseStack, source, light, overlay,
                Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime() / 20.0, 0, 0);
        poseStack.popPose();
    }
}
