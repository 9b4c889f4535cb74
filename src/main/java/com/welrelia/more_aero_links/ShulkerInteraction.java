/*
 * Runs last among right-click-on-block handlers and, when the held stack is the shulker terminal,
 * blocks the clicked block's own use and lets the item's use run instead.
 */
package com.welrelia.more_aero_links;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "more_aero_links")
public final class ShulkerInteraction {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void click(PlayerInteractEvent.RightClickBlock click) {
        if (!click.getItemStack().is(MoreAeroLinks.SHULKER_TERMINAL.get())) return;
        click.setUseBlock(TriState.FALSE);
        click.setUseItem(TriState.TRUE);
    }
}
