/*
 * Draws the ancient turntable item by calling AncientTurntableModels with every angle at zero,
 * centred on x and z within the item's unit cube.
 */
package com.welrelia.more_aero_links.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class AncientTurntableItemRenderer extends BlockEntityWithoutLevelRenderer {
    public AncientTurntableItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        poseStack.pushPose();
        // The turntable mesh is centred on x and z at 0, so it is shifted by half a block to fill
        // the item space. y stays at its base.
        poseStack.translate(0.5, 0.0, 0.5);
        AncientTurntableModels.draw(poseStack, buffer, light, overlay, 0, 0, 0, 0);
        poseStack.popPose();
    }
}
