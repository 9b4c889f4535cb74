package com.welrelia.more_aero_links;

/** Dash balance: 5/8/10/15 blocks in ten ticks for 0-3 bottles; three bottles cut the cooldown from 15 s to 10 s. */
public final class SandstormRules {
    private static final double[] DISTANCE = {5, 8, 10, 15};

    public static int level(int upgrades) {
        return Math.clamp(upgrades, 0, 3);
    }

    /** Horizontal unit vector {dx, dz} relative to the yaw; strafe +1 is left, no input dashes forward. */
    public static double[] direction(float yRot, int forward, int strafe) {
        if (forward == 0 && strafe == 0) forward = 1;
        double length = Math.hypot(forward, strafe), f = forward / length, s = strafe / length;
        double sin = Math.sin(Math.toRadians(yRot)), cos = Math.cos(Math.toRadians(yRot));
        return new double[] {s * cos - f * sin, f * cos + s * sin};
    }

    /** Ticks. */
    public static int cooldown(int rank) {
        return level(rank) == 3 ? 200 : 300;
    }

    public static int speedAmplifier(int rank) {
        return level(rank) == 3 ? 1 : 0;
    }

    public static double distance(int rank) {
        return DISTANCE[level(rank)];
    }

    /** Blocks moved in tick 0..9 of the dash: a burst easing from 1.5x to 0.5x of the mean; the ten add up to the distance. */
    public static double step(int step, int rank) {
        return distance(rank) / 10 * (1 + (9 - 2 * step) / 18.0);
    }

    /** Camera envelope 0..1 over the first 12 ticks of a dash. */
    public static double camera(double ticks) {
        return ticks < 0 || ticks >= 12 ? 0 : Math.sin(Math.PI * ticks / 12);
    }
}
