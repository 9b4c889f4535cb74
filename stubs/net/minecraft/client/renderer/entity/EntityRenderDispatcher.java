// Stand-in for Minecraft's EntityRenderDispatcher: only what More Aero Links calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context(this);

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        EntityRendererProvider<?> provider = EntityRenderers.PROVIDERS.get(type);
        if (provider == null) return null;
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(type, t -> provider.create(context));
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Omits the game's render offset, shadow, fire and hitboxes.
        renderer.render(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    /**
     * Read live from the camera; the game caches it in prepare.
     */
    public Quaternionf cameraOrientation() { return Minecraft.getInstance().gameRenderer.getMainCamera().rotation(); }
}
