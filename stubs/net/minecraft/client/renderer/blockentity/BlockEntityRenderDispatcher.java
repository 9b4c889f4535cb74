// Stand-in for Minecraft's BlockEntityRenderDispatcher: only what More Aero Links calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        BlockEntityType<?> type = blockEntity.getType();
        BlockEntityRendererProvider<?> provider = BlockEntityRenderers.PROVIDERS.get(type);
        if (provider == null) return null;
        // Built lazily; the game builds them all on reload.
        return (BlockEntityRenderer<E>) renderers.computeIfAbsent(type, t -> provider.create(context));
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        // Light is fixed at 0 and the game's shouldRender distance check is skipped.
        if (renderer != null) renderer.render(blockEntity, partialTick, poseStack, buffer, 0, OverlayTexture.NO_OVERLAY);
    }
}
