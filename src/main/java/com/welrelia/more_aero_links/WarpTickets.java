/*
 * Defines a Sable sub-level loading ticket type keyed by strings. Every 100 server ticks, it
 * sweeps every level's force-load tickets and removes each ticket of this type whose key is no
 * longer an active warp journey for its sub-level.
 */
package com.welrelia.more_aero_links;

import com.mojang.serialization.Codec;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicket;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "more_aero_links")
public final class WarpTickets {
    public static final SubLevelLoadingTicketType<String> TYPE = SubLevelLoadingTicketType.create(
            ResourceLocation.fromNamespaceAndPath("more_aero_links", "warp_transient"), Codec.STRING);

    /**
     * The empty body still triggers class initialisation, which creates TYPE.
     */
    public static void initialize() {
    }

    @SubscribeEvent
    public static void clean(ServerTickEvent.Post event) {
        // Sweeps only on ticks divisible by 100, which is every 5 seconds at 20 ticks per second.
        if (event.getServer().getTickCount() % 100 != 0)
            return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            for (var entry : container.collectForceLoadTickets().entrySet()) {
                // Iterates a copy because removeForceLoadTicket changes the ticket collection.
                for (SubLevelLoadingTicket ticket : List.copyOf(entry.getValue())) {
                    // Reference comparison works because TYPE is the single instance created
                    // above.
                    if (ticket.type() == TYPE && !WarpJourney.active(entry.getKey(), ticket.key().toString()))
                        container.removeForceLoadTicket(entry.getKey(), TYPE, ticket.key().toString());
                }
            }
        }
    }
}
