/*
 * Picks a mode each frame and passes it, with cycle phase, tick-interpolated age, ammo presence
 * and tile.top(), to PioneerModels.draw.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.PioneerCycle;
import com.welrelia.more_aero_links.PioneerLaserEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.Items;

public final class PioneerRenderer implements BlockEntityRenderer<PioneerLaserEntity> {
    public PioneerRenderer(BlockEntityRendererProvider.Context context) {}
    /**
     * A view distance of 256 and off-screen rendering keep the model drawn while the block's
     * bounds are out of view.
     */
    @Override public int getViewDistance() { return 256; }
    @Override public boolean shouldRenderOffScreen(PioneerLaserEntity tile) { return true; }
    /**
     * A non-idle cycle keeps its own mode. An idle one shows 2 for a redstone block in the first
     * ammo slot, else 1, including when there is no ammo (negative slot).
     */
    @Override public void render(PioneerLaserEntity tile, float partial, PoseStack stack, MultiBufferSource buffers, int light, int overlay) { int slot = tile.firstAmmo(); int mode = tile.cycle.phase != PioneerCycle.IDLE ? tile.cycle.mode : (slot >= 0 && tile.ammo.getStackInSlot(slot).is(Items.REDSTONE_BLOCK) ? 2 : 1); PioneerModels.draw(stack, buffers, light, overlay, tile.cycle.phase, tile.cycle.age + partial, mode, slot >= 0, tile.top()); }
}
