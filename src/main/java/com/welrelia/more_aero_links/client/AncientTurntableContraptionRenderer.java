/*
 * Controls when contraptions on an ancient turntable are drawn, using a per-thread flag. The
 * normal entity pass skips any contraption whose controller is an AncientTurntableEntity. The
 * turntable renderer then draws it inside attached, so the contraption appears once, in the
 * turntable's pose.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AncientTurntableContraption;
import com.welrelia.more_aero_links.AncientTurntableEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.render.ContraptionEntityRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Skips contraptions mounted on an ancient turntable unless the turntable renderer draws them. */
public class AncientTurntableContraptionRenderer extends ContraptionEntityRenderer<AncientTurntableContraption> {
    /**
     * Per-thread so that raising the flag on one render thread never affects another.
     */
    private static final ThreadLocal<Boolean> ATTACHED = ThreadLocal.withInitial(() -> false);

    public AncientTurntableContraptionRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static boolean isAttachedRender() {
        return ATTACHED.get();
    }

    /**
     * Restoring the previous value in finally keeps nested calls correct and clears the flag even
     * when draw throws.
     */
    public static void attached(Runnable draw) {
        boolean old = ATTACHED.get();
        ATTACHED.set(true);
        try {
            draw.run();
        } finally {
            ATTACHED.set(old);
        }
    }

    @Override
    public void render(AncientTurntableContraption contraption, float yaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Contraptions with any other controller always draw. A turntable-mounted one draws only
        // inside attached.
        if (ATTACHED.get() || !(contraption.getController() instanceof AncientTurntableEntity)) {
            super.render(contraption, yaw, partialTicks, poseStack, buffer, light);
        }
    }
}
