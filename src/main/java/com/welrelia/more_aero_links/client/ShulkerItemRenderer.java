/*
 * Draws terminal and interface items through ShulkerModels instead of a baked model. A terminal
 * stack uses the terminal mesh and appears either fully open or fully closed. Any other stack uses
 * the interface mesh and is always closed.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MoreAeroLinks;
import com.welrelia.more_aero_links.ShulkerMenu;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ShulkerItemRenderer extends BlockEntityWithoutLevelRenderer {
    public ShulkerItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffer,
                             int light, int overlay) {
        var minecraft = Minecraft.getInstance();
        // Any item that is not the terminal falls through to the interface mesh with open forced
        // false.
        boolean terminal = stack.is(MoreAeroLinks.SHULKER_TERMINAL.get());
        // The terminal item shows open while flagged as working or while its menu has an enabled interface.
        boolean open = terminal && (stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getBoolean("ShulkerWorking")
                || minecraft.screen instanceof ShulkerScreen s && s.getMenu().anyEnabled());
        pose.pushPose();
        // Only x and z are centred, so the model stands on the bottom of the item's cell.
        pose.translate(.5, 0, .5);
        // Wrapping game time at 72000 ticks keeps the seconds value within 3600. At 90 degrees per
        // second that is 900 whole turns, so the wrap causes no visible jump in the spin. Without
        // a level the clock is 0, and the open amount is exactly 1 or 0 with no blending.
        ShulkerModels.draw(terminal, pose, buffer, light, overlay,
                minecraft.level == null ? 0 : (minecraft.level.getGameTime() % 72000L
                        + minecraft.getTimer().getGameTimeDeltaPartialTick(false)) / 20d, open ? 1 : 0, open);
        pose.popPose();
    }
}
