/*
 * Lets a player holding the controller item break a wither receiver by left-clicking it on the
 * server. The break only happens when the receiver belongs to the held controller's network.
 */
package com.welrelia.more_aero_links;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "more_aero_links")
public final class WitherEvents
{
    @SubscribeEvent
    public static void dismantle(PlayerInteractEvent.LeftClickBlock event)
    {
        Player player = event.getEntity();
        Level level = event.getLevel();

        if (level.isClientSide || player.isSpectator() || !player.mayBuild() || !level.mayInteract(player, event.getPos())) return;
        if (!player.getMainHandItem().is(MoreAeroLinks.CONTROLLER.get())) return;

        if (level.getBlockEntity(event.getPos()) instanceof WitherReceiverEntity receiver)
        {
            // Cancelled for every receiver hit with a controller, so a controller of another
            // network cannot mine it either.
            event.setCanceled(true);

            if (receiver.network.equals(WitherStore.identity(player.getMainHandItem(), false)))
            {
                // removeBlock runs the receiver's onRemove, which also deletes its network entry
                // from the store.
                level.removeBlock(event.getPos(), false);
            }
        }
    }
}
