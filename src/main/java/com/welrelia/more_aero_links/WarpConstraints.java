/*
 * Keeps a registry that maps physics constraint handles to the server level and the two bodies
 * each one joins. Other code reports additions and removals, and live returns the links of one
 * level whose handles are still valid. Every method is synchronized on the class, so callers on
 * different threads see one consistent map. Entries for a level are dropped when that level
 * unloads.
 */
package com.welrelia.more_aero_links;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "more_aero_links")
public final class WarpConstraints {

    public record Link(ServerLevel level, PhysicsPipelineBody a, PhysicsPipelineBody b) {}

    /**
     * Weak keys let the map drop an entry once its handle is no longer referenced anywhere else.
     */
    private static final Map<PhysicsConstraintHandle, Link> LINKS = new WeakHashMap<>();

    private WarpConstraints() {}

    public static synchronized void added(ServerLevel level, PhysicsPipelineBody bodyA, PhysicsPipelineBody bodyB, PhysicsConstraintHandle handle) {
        // A null handle is ignored, so nothing is recorded for it.
        if (handle != null) LINKS.put(handle, new Link(level, bodyA, bodyB));
    }

    public static synchronized void removed(Object handle) {
        LINKS.remove(handle);
    }

    public static synchronized List<Link> live(ServerLevel level) {
        List<Link> links = new ArrayList<>();
        Iterator<Map.Entry<PhysicsConstraintHandle, Link>> iterator = LINKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PhysicsConstraintHandle, Link> entry = iterator.next();
            // Levels are matched by identity, and entries of other levels are neither returned nor
            // pruned.
            if (entry.getValue().level != level) continue;
            // Handles that are no longer valid are pruned here while the map is being read.
            if (!entry.getKey().isValid()) iterator.remove();
            else links.add(entry.getValue());
        }
        return links;
    }

    @SubscribeEvent
    public static synchronized void unload(LevelEvent.Unload event) {
        // Drops every link recorded for the unloading level.
        LINKS.values().removeIf(link -> link.level == event.getLevel());
    }
}
