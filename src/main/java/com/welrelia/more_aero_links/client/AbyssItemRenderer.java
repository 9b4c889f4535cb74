/*
 * Renders both Abyss items through AbyssModels, choosing the gaze mesh when the stack is the GAZE
 * item and the sonar mesh otherwise. It reads the client player and level to drive the animation,
 * and it draws nothing in first person while the gaze is scoping.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MoreAeroLinks;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Item renderer drawing the Abyss items with the shared Abyss model. */
public final class AbyssItemRenderer extends BlockEntityWithoutLevelRenderer {
    public AbyssItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        boolean view = stack.is(MoreAeroLinks.GAZE.get());
        // The gaze opens only while the player is using this exact stack instance, because
        // getUseItem is compared by reference; any other stack stays closed.
        boolean open = view && mc.player != null && mc.player.isUsingItem() && mc.player.getUseItem() == stack;
        if (view && displayContext.firstPerson() && AbyssClient.scoping()) return;
        // The game time is divided by 20 so the animation runs in seconds, and it falls back to 0
        // with no level. Passing true for the full model keeps the non-glowing main-body faces,
        // which the block renderer leaves out.
        AbyssModels.draw(view, poseStack, buffer, light, overlay,
            (mc.level == null ? 0.0 : mc.level.getGameTime()) / 20.0D, open ? 1.0f : 0.0f, Direction.UP, true);
    }
}
