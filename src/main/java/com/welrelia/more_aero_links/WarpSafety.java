/*
 * Holds, per server level, the warp journeys that have just been moved, and rechecks them each
 * time complete runs for that level's physics system. watch gives an entry a deadline 20 game
 * ticks ahead. Until then, every call validates the transaction again. Once the deadline is
 * reached, the core reports completion and the entry is forgotten. If validation throws, the
 * transaction is rolled back, the eye cost is returned to the core's inventory or dropped, and the
 * journey is finished. Entries for a level that unloads are discarded.
 */
package com.welrelia.more_aero_links;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "more_aero_links")
public final class WarpSafety {
    private record Watch(WarpJourney journey, WarpTransport.Transaction transaction, long until) {
    }

    /**
     * Keyed by level instance identity; forget removes a level's list once it is empty.
     */
    private static final Map<ServerLevel, List<Watch>> ACTIVE = new IdentityHashMap<>();

    private WarpSafety() {
    }

    static void watch(WarpJourney journey, WarpTransport.Transaction transaction) {
        ACTIVE.computeIfAbsent(journey.level, ignored -> new ArrayList<>())
                .add(new Watch(journey, transaction, journey.level.getGameTime() + 20));
    }

    static void forget(WarpJourney journey) {
        List<Watch> watches = ACTIVE.get(journey.level);
        if (watches == null)
            return;
        watches.removeIf(entry -> entry.journey == journey);
        if (watches.isEmpty())
            ACTIVE.remove(journey.level);
    }

    public static void complete(SubLevelPhysicsSystem system, double timeStep) {
        List<Watch> watches = ACTIVE.get(system.getLevel());
        if (watches == null)
            return;

        // Iterates a copy because forget removes entries from the live list inside this loop.
        for (Watch entry : List.copyOf(watches)) {
            WarpJourney journey = entry.journey;
            try {
                entry.transaction.validate();
                // Validation runs before the deadline check, so the final tick is also validated
                // before completion is reported.
                if (system.getLevel().getGameTime() >= entry.until) {
                    journey.core.status = "跃迁完成";
                    journey.core.sendData();
                    forget(journey);
                }
            } catch (RuntimeException exception) {
                try {
                    entry.transaction.rollback();
                } catch (RuntimeException rollbackFailure) {
                    // A rollback failure is attached to the original error so that both appear in
                    // the single log entry.
                    exception.addSuppressed(rollbackFailure);
                }
                LogUtils.getLogger().error(
                        "Warp arrival physics rejected; attempted rollback before the next terrain-ticket update",
                        exception);
                // With simulate false, insertItem returns what did not fit; for example, if 10
                // eyes fit, the remaining 6 are dropped.
                ItemStack remaining = journey.core.eyes.insertItem(0, new ItemStack(Items.ENDER_EYE, WarpRules.EYE_COST), false);
                if (!remaining.isEmpty()) {
                    ServerSubLevel vehicle = WarpJourney.vehicle(journey.core);
                    // When the core sits on a vehicle, the block centre is mapped through the
                    // vehicle's logical pose to get the drop point.
                    Vec3 drop = vehicle == null ? journey.core.getBlockPos().getCenter()
                            : vehicle.logicalPose().transformPosition(journey.core.getBlockPos().getCenter());
                    journey.level.addFreshEntity(new ItemEntity(journey.level, drop.x, drop.y, drop.z, remaining));
                }
                WarpNetwork.cancelEffect(journey);
                journey.core.status = "跃迁后绳索异常，已尝试回滚；末影之眼已退还";
                journey.finish();
            }
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Only server levels ever hold entries, so other levels are ignored.
        if (event.getLevel() instanceof ServerLevel level)
            ACTIVE.remove(level);
    }
}
