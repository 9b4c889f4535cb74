/*
 * Renders the pioneer item by delegating to PioneerModels.draw with fixed arguments, lowering it
 * by 0.75 in GUI slots. The pose is pushed and popped around the call so the translation does not
 * leak to later item rendering.
 */
package com.welrelia.more_aero_links.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class PioneerItemRenderer extends BlockEntityWithoutLevelRenderer {
    public PioneerItemRenderer() {
        // Reads the client's block entity dispatcher and entity models, so the renderer can only
        // be built once Minecraft.getInstance() is available.
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        if (context == ItemDisplayContext.GUI)
            pose.translate(0, -.75, 0);
        PioneerModels.draw(pose, buffers, light, overlay, 0, 0f, 1, false);
        pose.popPose();
    }
}
