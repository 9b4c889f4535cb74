/*
 * Draws the belt mesh on a Curios wearer. register binds this renderer to the belt item. render
 * pins the mesh to the body of a humanoid model and passes SandstormMesh the wearer's age plus the
 * activity pulse and spin that SandstormClient keeps for that entity id.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MoreAeroLinks;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public final class SandstormCurioRenderer implements ICurioRenderer {

    public static void register() {
        CuriosRendererRegistry.register(MoreAeroLinks.BELT.get(), SandstormCurioRenderer::new);
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(
            ItemStack stack,
            SlotContext context,
            PoseStack poseStack,
            RenderLayerParent<T, M> renderer,
            MultiBufferSource source,
            int light,
            float walk,
            float amount,
            float partial,
            float age,
            float yaw,
            float pitch
    ) {
        // Wearers whose model is not humanoid get no belt drawn.
        if (!(renderer.getModel() instanceof HumanoidModel<?> model)) {
            return;
        }
        poseStack.pushPose();
        // Applying the body part's transform makes the belt follow body rotation such as sneaking.
        model.body.translateAndRotate(poseStack);
        // Y is flipped before the shift, so the -1.5 translation moves along the flipped axis.
        poseStack.scale(1, -1, 1);
        poseStack.translate(0, -1.5, 0);
        // age is divided by 20 to get the time unit in which spinning parts turn 30 degrees.
        SandstormMesh.draw(poseStack, source, light, OverlayTexture.NO_OVERLAY, age / 20,
                SandstormClient.activity(context.entity().getId(), partial),
                SandstormClient.spin(context.entity().getId(), partial));
        poseStack.popPose();
    }
}
