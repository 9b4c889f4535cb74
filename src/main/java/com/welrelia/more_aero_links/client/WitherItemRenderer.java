/*
 * Draws the controller model for an item stack, animated while a WitherScreen is open and still
 * otherwise.
 */
package com.welrelia.more_aero_links.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class WitherItemRenderer extends BlockEntityWithoutLevelRenderer {
    public WitherItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        var minecraft = Minecraft.getInstance();
        WitherModels.draw(true, pose, buffers, light, overlay,
                minecraft.level == null ? 0.0 : minecraft.level.getGameTime() % 72000L / 20.0,
                minecraft.screen instanceof WitherScreen ? 1 : 0);
    }
}
