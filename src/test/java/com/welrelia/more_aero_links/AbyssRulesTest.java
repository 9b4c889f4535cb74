/*
 * Checks three pure helpers with hand-built inputs and exact expected outputs.
 * AbyssNavigation.signal turns a direction vector into a 0–15 strength for one side of a facing.
 * AbyssAim.update returns six such strengths indexed by Direction ordinal and keeps state between
 * calls. AbyssScopeProjection.project maps four corners through a matrix into a pixel rectangle,
 * or null.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class AbyssRulesTest {
    /**
     * Indexes into the six-entry array from AbyssAim.update, one slot per Direction ordinal.
     */
    private static final int EAST = Direction.EAST.ordinal(), WEST = Direction.WEST.ordinal();

    @Test
    void navigationSignalsByAngleAndSide() {
        // The target is 40° east of north. The asserts put 40° at 7, a full 90° at 15, and a
        // 0.057° offset (0.001 on X) still at 1; the west and south sides read 0.
        var aside = new Vector3d(Math.sin(Math.toRadians(40)), 0, -Math.cos(Math.toRadians(40)));
        assertEquals(7, AbyssNavigation.signal(aside, Direction.NORTH, Direction.EAST));
        assertEquals(0, AbyssNavigation.signal(aside, Direction.NORTH, Direction.WEST));
        assertEquals(0, AbyssNavigation.signal(aside, Direction.NORTH, Direction.SOUTH));
        assertEquals(15, AbyssNavigation.signal(new Vector3d(1, 0, 0), Direction.NORTH, Direction.EAST));
        assertEquals(1, AbyssNavigation.signal(new Vector3d(0.001, 0, -1), Direction.NORTH, Direction.EAST));
        var behind = new Vector3d(0, 0, 1);
        // Straight behind a north facing reads 15 on the east side, so the strength stays at its
        // top past 90°; a zero vector reads 0.
        assertEquals(15, AbyssNavigation.signal(behind, Direction.NORTH, Direction.EAST));
        assertEquals(0, AbyssNavigation.signal(behind, Direction.NORTH, Direction.WEST));
        assertEquals(15, AbyssNavigation.signal(new Vector3d(-1, 0, 0), Direction.EAST, Direction.NORTH));
        assertEquals(0, AbyssNavigation.signal(new Vector3d(), Direction.NORTH, Direction.EAST));
    }

    @Test
    void aimLatchesSidesWithHysteresis() {
        var aim = new AbyssAim();
        var signals = aim.update(new Vector3d(Math.sin(Math.toRadians(40)), 0, -Math.cos(Math.toRadians(40))), Direction.NORTH, 10);
        assertEquals(7, signals[EAST]);
        assertEquals(7, java.util.Arrays.stream(signals).sum());

        var aligned = new Vector3d(0.05, 0, -1);
        // The east side latched by the first call reports 1 for a 2.86° error once, then 0, while
        // a fresh AbyssAim gives 0 for that vector at once.
        assertEquals(1, aim.update(aligned, Direction.NORTH, 10)[EAST]);
        assertEquals(0, aim.update(aligned, Direction.NORTH, 10)[EAST]);
        assertEquals(0, new AbyssAim().update(aligned, Direction.NORTH, 10)[EAST]);
        // Far off overall, but only 3.5° off on X: that side stays unlatched instead of flickering on and off
        var steady = new AbyssAim();
        var offUp = new Vector3d(Math.tan(Math.toRadians(3.5)), Math.tan(Math.toRadians(20)), -1);
        for (int tick = 0; tick < 3; tick++) assertEquals(0, steady.update(offUp, Direction.NORTH, 10)[EAST]);

        signals = aim.update(new Vector3d(0, 0, 1), Direction.NORTH, 10);
        assertEquals(15, signals[EAST]);
        assertEquals(0, signals[WEST]);
        assertArrayEquals(new int[6], aim.update(new Vector3d(), Direction.NORTH, 10));
    }

    @Test
    void scopeProjectsMarkersInsideTheViewport() {
        float[][] square = {{-.5f, -.5f, 0}, {.5f, -.5f, 0}, {.5f, .5f, 0}, {-.5f, .5f, 0}};
        // Under the identity matrix the corners map as (−0.5+1)/2·100 = 25 and (0.5+1)/2·100 = 75,
        // so the center cx is 50.
        var rect = AbyssScopeProjection.project(square, new Matrix4f(), 100, 100);
        assertEquals(new AbyssScopeProjection.Rect(25, 25, 75, 75), rect);
        assertEquals(50, rect.cx());

        // Three corners, depth 2 and x 3..4 each return null.
        assertNull(AbyssScopeProjection.project(new float[][] {square[0], square[1], square[2]}, new Matrix4f(), 100, 100));
        float[][] behind = {{-.5f, -.5f, 2}, {.5f, -.5f, 2}, {.5f, .5f, 2}, {-.5f, .5f, 2}};
        assertNull(AbyssScopeProjection.project(behind, new Matrix4f(), 100, 100));
        float[][] aside = {{3, -.5f, 0}, {4, -.5f, 0}, {4, .5f, 0}, {3, .5f, 0}};
        assertNull(AbyssScopeProjection.project(aside, new Matrix4f(), 100, 100));
    }
}
