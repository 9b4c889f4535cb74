/*
 * Checks the multiblock around a warp core through a caller-supplied test of (position, block id),
 * so it reads no world itself. It requires a 3×3 metal floor under the core, lamps at the four
 * diagonal corners beside the core, two metal blocks flanking the spot behind the upper core, and
 * core blocks at the core and directly above it. The check stops with false at the first failing
 * position.
 */
package com.welrelia.more_aero_links;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class WarpStructure {
    public static final String METAL = "legendary_monsters:enderitium_block";
    public static final String LAMP = "legendary_monsters:annihilation_lantern";
    public static final String CORE = "more_aero_links:annihilation_warp_core";

    public static boolean valid(BlockPos corePosition, Direction facing, BiPredicate<BlockPos, String> blockTest) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (!blockTest.test(corePosition.offset(x, -1, z), METAL))
                    return false;
            }
        }
        for (int side : new int[]{-1, 1}) {
            for (int depth : new int[]{-1, 1}) {
                if (!blockTest.test(corePosition.offset(side, 0, depth), LAMP))
                    return false;
            }
        }

        Direction rear = facing.getOpposite();
        for (int side : new int[]{-1, 1}) {
            // With side ±1, stepping along rear's clockwise direction picks the blocks left and
            // right of the spot behind the upper core; facing north, rear is south and the checks
            // land south-west and south-east of it.
            if (!blockTest.test(corePosition.above().relative(rear).relative(rear.getClockWise(), side), METAL))
                return false;
        }
        return blockTest.test(corePosition, CORE) && blockTest.test(corePosition.above(), CORE);
    }
}
