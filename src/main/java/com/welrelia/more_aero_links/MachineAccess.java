/*
 * Maps block positions to world space and checks whether a player may act on them. A position
 * inside a sub-level plot is moved by that sub-level's pose, so distance and protection checks use
 * where the block appears in the world. Any other position uses its block center.
 */
package com.welrelia.more_aero_links;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Server permission and range checks. */
public final class MachineAccess {
    public static Vec3 worldPoint(Level level, BlockPos pos) {
        var center = pos.getCenter();
        var container = SubLevelContainer.getContainer(level);
        if (container != null && container.inBounds(pos)) {
            var plot = container.getPlot(new ChunkPos(pos));
            // Blocks on a sub-level are mapped to their position in the world.
            if (plot != null) return plot.getSubLevel().logicalPose().transformPosition(center);
        }
        return center;
    }
    public static boolean near(Player player, BlockPos pos) {
        // The squared distance must be strictly below 64, so the player must be within 8 blocks of
        // the mapped center.
        return player.distanceToSqr(worldPoint(player.level(), pos)) < 64d;
    }
    public static boolean permitted(Level level, Player player, BlockPos pos) {
        return player != null && !player.isSpectator() && player.mayBuild()
                && level.hasChunkAt(pos) && level.mayInteract(player, BlockPos.containing(worldPoint(level, pos)));
    }
    private MachineAccess() {}
}
