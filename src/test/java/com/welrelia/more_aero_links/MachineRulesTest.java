/*
 * Unit tests for the pure rule classes, run without a game world. They check that the orientation
 * rotations turn the model axes onto a block face, that the fuel and pioneer cycles step through
 * their states tick by tick, and that the antigravity formulas give the expected fractions,
 * stresses and impulses. Every check uses a small tolerance.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class MachineRulesTest {
    @Test
    void orientationsTurnTheModelFrontToTheFace() {
        for (Direction face : Direction.values()) {
            // The model's front, +Z, must end up pointing against the face's step. For NORTH,
            // whose step is (0,0,-1), the front should stay (0,0,1).
            var front = MachineOrientation.rotation(face).transform(new Vector3f(0, 0, 1));
            assertTrue(front.equals(new Vector3f(-face.getStepX(), -face.getStepY(), -face.getStepZ()), 1e-5f), face.toString());
        }
        // In the two-argument form, UP with 1 must send model +Y to world -X.
        assertTrue(MachineOrientation.rotation(Direction.UP, 1).transform(new Vector3f(0, 1, 0)).equals(new Vector3f(-1, 0, 0), 1e-5f));
        assertTrue(EngineOrientation.rotation(Direction.DOWN).transform(new Vector3f(0, 1, 0)).equals(new Vector3f(0, 0, -1), 1e-5f));
        // For SOUTH, x and z are mirrored about the block centre 0.5 while y stays put: 0.2
        // becomes 0.8 and 0.9 becomes 0.1.
        var moved = EngineOrientation.rotateCentered(new Vec3(0.2, 0.5, 0.9), Direction.SOUTH);
        assertEquals(0.8, moved.x, 1e-5);
        assertEquals(0.5, moved.y, 1e-5);
        assertEquals(0.1, moved.z, 1e-5);
    }

    @Test
    void fuelCycleBurnsOnlyWhenEnabledAndRefills() {
        var cycle = new FuelCycle();
        int[] pulls = {0};
        // A cycle that is not enabled neither burns nor calls the fuel supplier.
        assertFalse(cycle.tick(() -> { pulls[0]++; return 3; }));
        assertEquals(0, pulls[0]);

        cycle.toggle();
        // Three ticks burn on a single pull of 3 units, which leaves 0 remaining.
        for (int i = 0; i < 3; i++) assertTrue(cycle.tick(() -> { pulls[0]++; return 3; }));
        assertEquals(1, pulls[0]);
        assertEquals(0, cycle.remaining());
        // A fourth tick has to pull again to keep burning.
        assertTrue(cycle.tick(() -> { pulls[0]++; return 3; }));
        assertEquals(2, pulls[0]);

        // Once restored with no fuel, a supplier that yields 0 cannot keep the cycle burning.
        cycle.restore(true, 0);
        assertFalse(cycle.tick(() -> 0));
        cycle.restore(true, -5);
        // A negative restored amount is clamped to 0.
        assertEquals(0, cycle.remaining());
    }

    @Test
    void pioneerCyclePhases() {
        var cycle = new PioneerCycle();
        assertFalse(cycle.advance());
        cycle.begin(false);
        // begin(false) takes six advances: five return false and the sixth returns true as the
        // cycle goes back to IDLE.
        for (int i = 0; i < 5; i++) assertFalse(cycle.advance());
        assertTrue(cycle.advance());
        assertEquals(PioneerCycle.IDLE, cycle.phase);

        // begin(true) passes through three phase changes, of 20, 20 and 10 advances (the counts
        // plus the final true). The mode stays CHARGE afterwards.
        cycle.begin(true);
        int[] phases = new int[3];
        for (int i = 0; i < 3; i++) {
            int ticks = 0;
            while (!cycle.advance()) ticks++;
            phases[i] = cycle.phase;
            assertEquals(i == 2 ? 9 : 19, ticks);
        }
        assertArrayEquals(new int[] {PioneerCycle.BEAM, PioneerCycle.COOL, PioneerCycle.IDLE}, phases);
        assertEquals(PioneerCycle.CHARGE, cycle.mode);
    }

    @Test
    void antigravityShareAndImpulses() {
        // fraction clamps its result to the range 0 to 1. With a count of 0, share gives 1, so no
        // division by zero happens.
        assertEquals(1, AntigravityRules.fraction(20));
        assertEquals(0, AntigravityRules.fraction(-1));
        assertEquals(8192f, AntigravityRules.stress(15));
        assertEquals(0.25, AntigravityRules.share(15, 4), 1e-9);
        assertEquals(1, AntigravityRules.share(15, 0), 1e-9);

        var identity = new Quaterniond();
        // The result is minus the vector times 10 × 0.05 = 0.5. The last argument is 2 here and 1
        // below, and both give the same magnitude.
        assertTrue(AntigravityRules.impulse(identity, new Vector3d(1, 0, 0), 10, 0.05, 2).equals(new Vector3d(-0.5, 0, 0), 1e-9));
        var turned = new Quaterniond().rotateY(Math.PI / 2);
        assertTrue(AntigravityRules.impulse(turned, new Vector3d(1, 0, 0), 10, 0.05, 1).equals(new Vector3d(0, 0, -0.5), 1e-9));
        // A zero third argument gives a zero vector.
        assertEquals(new Vector3d(), AntigravityRules.impulse(identity, new Vector3d(1, 0, 0), 0, 0.05, 1));

        var angular = AntigravityRules.angularImpulse(identity, new Matrix3d(), new Vector3d(1, 2, 0), new Vector3d(0, 3, 0), 1, 1);
        // The expected components are built from Math.expm1, that is e^k − 1, with exponents -2
        // and -0.35.
        assertTrue(angular.equals(new Vector3d(Math.expm1(-2), 2 * Math.expm1(-0.35), 0), 1e-9));
        assertEquals(new Vector3d(), AntigravityRules.angularImpulse(identity, new Matrix3d(), new Vector3d(1, 2, 0), new Vector3d(0, 1, 0), 0, 1));
    }
}
