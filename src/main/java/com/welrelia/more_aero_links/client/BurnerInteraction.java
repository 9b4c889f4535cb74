/*
 * Opens the burner configuration screen when a player, on the client only, right-clicks a burner
 * block while sneaking with an empty hand. The burner is two blocks tall, so a click on the upper
 * half is redirected to the lower position, which is where the block entity is looked up. When
 * that entity is found, the normal interaction is cancelled and reported as successful.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MoreAeroLinks;
import com.welrelia.more_aero_links.TengyanBurnerBlock;
import com.welrelia.more_aero_links.TengyanBurnerEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "more_aero_links", value = Dist.CLIENT)
public final class BurnerInteraction {
    /** Shift + empty-hand right-click opens the configuration screen. */
    @SubscribeEvent
    public static void click(PlayerInteractEvent.RightClickBlock event) {
        // Any other combination of side, sneak state or held item leaves the event untouched, so
        // ordinary right-clicks still reach the block.
        if (!event.getLevel().isClientSide || !event.getEntity().isShiftKeyDown() || !event.getItemStack().isEmpty()) return;
        var state = event.getLevel().getBlockState(event.getPos());
        if (!state.is(MoreAeroLinks.BURNER.get())) return;

        // The HALF property decides which position holds the entity; an UPPER click moves one
        // block down.
        var controller = state.getValue(TengyanBurnerBlock.HALF) == DoubleBlockHalf.UPPER ? event.getPos().below() : event.getPos();
        if (event.getLevel().getBlockEntity(controller) instanceof TengyanBurnerEntity burner) {
            Minecraft.getInstance().setScreen(new BurnerScreen(burner));
            // Cancelling with SUCCESS stops the click from going on to other block or item
            // handling after the screen opens.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
