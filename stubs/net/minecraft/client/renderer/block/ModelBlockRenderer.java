// Stand-in for Minecraft's ModelBlockRenderer: only what More Aero Links calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    /**
     * Writes nothing, unlike Minecraft, which emits the model's quads.
     */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float red, float green,
            float blue, int packedLight, int packedOverlay) {}
}
