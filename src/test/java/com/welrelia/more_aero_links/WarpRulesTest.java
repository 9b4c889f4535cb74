/*
 * Unit tests for the mod's warp rules. They call static helpers directly and compare the results
 * with hand-worked numbers, so a changed formula shows up as a mismatch. The areas covered are
 * clearance and coordinate limits, chunk areas, the multiblock layout check, tunnel timing and the
 * chamber box. The structure test gives the checker a (position, id) predicate over a plain map,
 * so no world is needed to place blocks.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class WarpRulesTest {
    @Test
    void clearanceCoordinatesAndChunkAreas() {
        // clear accepts 10 and rejects 9.9 for the same second argument, so 10 is the lowest
        // passing value here, and NaN must be rejected as well.
        assertTrue(WarpRules.clear(10, 5));
        assertFalse(WarpRules.clear(9.9, 5));
        assertFalse(WarpRules.clear(Double.NaN, 0));

        // The accepted limit is ±29,999,900, and one past it fails; Integer.MIN_VALUE covers the
        // extreme negative input on the second argument.
        assertTrue(WarpRules.validCoordinate(29_999_900, -29_999_900));
        assertFalse(WarpRules.validCoordinate(29_999_901, 0));
        assertFalse(WarpRules.validCoordinate(0, Integer.MIN_VALUE));

        // The expected area reads as the ranges -1..2 and -2..1, as the union check below
        // confirms, so it is 4 by 4 chunks and count() is 16.
        var area = WarpRules.destinationChunks(0.5, 31.5, -16, 15);
        assertEquals(new WarpRules.ChunkArea(-1, 2, -2, 1), area);
        assertEquals(16, area.count());
        // Equal first two arguments, or an infinite one, must throw IllegalStateException rather
        // than yield an area.
        assertThrows(IllegalStateException.class, () -> WarpRules.destinationChunks(5, 5, 0, 1));
        assertThrows(IllegalStateException.class, () -> WarpRules.destinationChunks(0, Double.POSITIVE_INFINITY, 0, 1));

        // other lies wholly past the area's first upper bound (3..4 against -1..2), so containment
        // fails. The union stretches that bound to 4 and keeps -2..1.
        var other = new WarpRules.ChunkArea(3, 4, 0, 0);
        assertTrue(area.contains(new WarpRules.ChunkArea(0, 1, -1, 0)));
        assertFalse(area.contains(other));
        assertEquals(new WarpRules.ChunkArea(-1, 4, -2, 1), area.union(other));
    }

    @Test
    void structureNeedsMetalLampsAndBothCoreHalves() {
        var core = new BlockPos(0, 64, 0);
        Map<BlockPos, String> blocks = new HashMap<>();
        // Layout around the core at y=64: a full 3x3 metal floor at y=63, lamps on the four
        // diagonal corners at y=64, two metal blocks at y=65 on the +z side, and the core filling
        // y=64 and y=65.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) blocks.put(core.offset(x, -1, z), WarpStructure.METAL);
        for (int x : new int[] {-1, 1}) for (int z : new int[] {-1, 1}) blocks.put(core.offset(x, 0, z), WarpStructure.LAMP);
        blocks.put(new BlockPos(-1, 65, 1), WarpStructure.METAL);
        blocks.put(new BlockPos(1, 65, 1), WarpStructure.METAL);
        blocks.put(core, WarpStructure.CORE);
        blocks.put(core.above(), WarpStructure.CORE);
        // Map.get gives null for an empty position, so id.equals makes the predicate false there
        // instead of throwing.
        assertTrue(WarpStructure.valid(core, Direction.NORTH, (pos, id) -> id.equals(blocks.get(pos))));
        // The same blocks fail when checked facing EAST, so the result depends on the direction
        // passed.
        assertFalse(WarpStructure.valid(core, Direction.EAST, (pos, id) -> id.equals(blocks.get(pos))));
        // Removing the lamp at (1, 64, -1) must break the structure facing NORTH.
        blocks.remove(core.offset(1, 0, -1));
        assertFalse(WarpStructure.valid(core, Direction.NORTH, (pos, id) -> id.equals(blocks.get(pos))));
    }

    @Test
    void tunnelTiming() {
        // Fade passes 0.5 at t=0.5, reaches 1 by t=4 and is back to 0 at t=8.
        assertEquals(0, WarpTiming.tunnelFade(0), 1e-6);
        assertEquals(0.5, WarpTiming.tunnelFade(0.5), 1e-6);
        assertEquals(1, WarpTiming.tunnelFade(4), 1e-6);
        assertEquals(0, WarpTiming.tunnelFade(8), 1e-6);
        // Speed goes from 4 at t=0 to 24 at t=4.
        assertEquals(4, WarpTiming.tunnelSpeed(0), 1e-9);
        assertEquals(24, WarpTiming.tunnelSpeed(4), 1e-9);
        assertEquals(0, WarpTiming.tunnelTravel(0), 1e-9);
        // Travel reaches 112 at t=8 and is still 112 at t=10, so it stops growing once the tunnel
        // ends.
        assertEquals(112, WarpTiming.tunnelTravel(8), 1e-9);
        assertEquals(112, WarpTiming.tunnelTravel(10), 1e-9);
        assertEquals(9.8, WarpTiming.wrapDepth(-1, 0, 10), 1e-9);
    }

    @Test
    void chamberFollowsHeadingAndPortal() {
        // With heading 0, the expected box is 10 to each side, 24 along its length, and spans -3.5
        // to 6 vertically.
        var chamber = WarpChamber.around(0, 0, 0, 10, 4, 10, 0, 5, 2, 5);
        assertEquals(10, chamber.halfWidth(), 1e-9);
        assertEquals(24, chamber.halfLength(), 1e-9);
        assertEquals(-3.5, chamber.low(), 1e-9);
        assertEquals(6, chamber.high(), 1e-9);
        // contains admits y=7.9 although high() is 6, and rejects y=-1.6 although low() is -3.5,
        // so it is not a plain low-to-high test.
        assertTrue(chamber.contains(5, 7.9, 5));
        assertFalse(chamber.contains(5, -1.6, 5));
        assertFalse(chamber.contains(25, 2, 5));

        // x=25 is outside at heading 0 but inside after a quarter turn, while z=16 is then
        // outside, so the heading moves the 24 half-length from one horizontal axis to the other.
        var turned = WarpChamber.around(0, 0, 0, 10, 4, 10, Math.PI / 2, 5, 2, 5);
        assertTrue(turned.contains(25, 2, 5));
        assertFalse(turned.contains(5, 2, 16));

        // crossSection gives 8 two-value points; the first is (-9.05, -3.5), whose second value
        // equals low().
        var section = chamber.crossSection();
        assertEquals(8, section.length);
        assertArrayEquals(new double[] {-9.05, -3.5}, section[0], 1e-9);
    }
}
