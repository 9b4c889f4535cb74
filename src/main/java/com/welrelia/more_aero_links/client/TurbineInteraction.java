/*
 * Opens the turbine screen on the client when a sneaking player with an empty hand right-clicks a
 * storm turbine block.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MoreAeroLinks;
import com.welrelia.more_aero_links.StormTurbineEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "more_aero_links", value = Dist.CLIENT)
public final class TurbineInteraction {
    @SubscribeEvent
    public static void click(PlayerInteractEvent.RightClickBlock event) {
        // Server-side events, players who are not sneaking and clicks with a held item go on
        // unchanged.
        if (!event.getLevel().isClientSide || !event.getEntity().isShiftKeyDown() || !event.getItemStack().isEmpty())
            return;
        // Both the block state and the block entity type must match before the screen opens.
        if (!event.getLevel().getBlockState(event.getPos()).is(MoreAeroLinks.TURBINE.get())) return;
        if (event.getLevel().getBlockEntity(event.getPos()) instanceof StormTurbineEntity turbine) {
            Minecraft.getInstance().setScreen(new TurbineScreen(turbine));
            // Cancelling with SUCCESS stops the click from reaching the block's normal use.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
