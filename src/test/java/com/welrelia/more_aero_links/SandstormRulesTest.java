/*
 * Checks the dash math in SandstormRules without running the game. direction turns yaw plus
 * forward and strafe input into a unit {dx, dz}, step gives each of ten step lengths, and rank
 * maps to cooldown, Speed amplifier, clamped level and a camera curve.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SandstormRulesTest {
    private static void assertDirection(double dx, double dz, double[] direction) {
        assertEquals(dx, direction[0], 1e-9);
        assertEquals(dz, direction[1], 1e-9);
    }

    @Test
    void directionFollowsYawAndInputWithForwardByDefault() {
        // Zero input falls back to forward. Yaw 90 with forward input gives (-1, 0), and a
        // diagonal input is normalised to about 0.707 on each axis.
        assertDirection(0, 1, SandstormRules.direction(0, 0, 0));
        assertDirection(1, 0, SandstormRules.direction(0, 0, 1));
        assertDirection(0, -1, SandstormRules.direction(0, -1, 0));
        assertDirection(-1, 0, SandstormRules.direction(90, 1, 0));
        assertDirection(0, -1, SandstormRules.direction(-90, 0, 1));
        double h = Math.sqrt(0.5);
        assertDirection(-h, -h, SandstormRules.direction(0, -1, -1));
    }

    @Test
    void tenStepsAddUpToTheRankDistanceAndThreeBottlesShortenTheCooldown() {
        double[] distance = {5, 8, 10, 15};
        int[] cooldown = {300, 300, 300, 200}, speed = {0, 0, 0, 1};
        for (int rank = 0; rank < 4; rank++) {
            double sum = 0;
            // For ranks 0 to 3 the ten steps sum to 5, 8, 10 and 15 blocks, and the first step is
            // longer than the last.
            for (int step = 0; step < 10; step++) sum += SandstormRules.step(step, rank);
            assertEquals(distance[rank], sum, 1e-9);
            assertTrue(SandstormRules.step(0, rank) > SandstormRules.step(9, rank));
            assertEquals(cooldown[rank], SandstormRules.cooldown(rank));
            assertEquals(speed[rank], SandstormRules.speedAmplifier(rank));
        }
        // level clamps into 0..3. camera is 0 outside its window and exactly 1 at 6.
        assertEquals(0, SandstormRules.level(-2));
        assertEquals(3, SandstormRules.level(7));
        assertEquals(0, SandstormRules.camera(-1));
        assertEquals(0, SandstormRules.camera(1000));
        assertEquals(1, SandstormRules.camera(6), 1e-9);
    }
}
