// Stand-in for Create's ContraptionEntityRenderer: only what More Aero Links calls.
package com.simibubi.create.content.contraptions.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ContraptionEntityRenderer<C extends AbstractContraptionEntity> extends EntityRenderer<C> {
    public ContraptionEntityRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation getTextureLocation(C entity) { return null; }

    @Override
    public void render(C entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // None of the contraption's blocks are rendered here, unlike Create; only the base entity
        // renderer runs.
        super.render(entity, yaw, partialTicks, poseStack, buffers, light);
    }
}
