/*
 * Durations for the warp charge and tunnel, in ticks and in wall-clock units, plus curves over the
 * 8-second tunnel that give the effect's fade, speed and distance travelled from elapsed seconds.
 */
package com.welrelia.more_aero_links;

public final class WarpTiming {
    public static final int CHARGE_TICKS = 140;
    public static final int TUNNEL_LEAD_TICKS = 20;
    public static final int TUNNEL_TICKS = 160;
    public static final long CHARGE_MILLIS = 7_000L;
    public static final long TUNNEL_NANOS = 8_000_000_000L;

    /**
     * Fades in over the first second and out over the last 1.5 seconds, smoothed with smoothstep;
     * at 7.25 s, out = 0.5, so the result is 0.5.
     */
    public static float tunnelFade(double seconds) {
        double in = seconds / 1.0D;
        double out = (8.0D - seconds) / 1.5D;
        double fade = Math.min(Math.clamp(in, 0.0D, 1.0D), Math.clamp(out, 0.0D, 1.0D));
        return (float) (fade * fade * (3.0D - 2.0D * fade));
    }

    /**
     * Speed is 4 at both ends and peaks at 24 at the 4-second midpoint.
     */
    public static double tunnelSpeed(double seconds) {
        double duration = 8.0D;
        double ramp = Math.sin(Math.PI * Math.clamp(seconds / duration, 0.0D, 1.0D));
        return 4.0D + 20.0D * ramp * ramp;
    }

    public static double tunnelTravel(double seconds) {
        double duration = 8.0D;
        double clamped = Math.clamp(seconds, 0.0D, duration);
        // This is the integral of tunnelSpeed, since 4 + 20·sin² equals 14 − 10·cos; at 8 s or
        // later the sine term is zero, giving 112.
        return 14.0D * clamped - 10.0D * duration / (2.0D * Math.PI)
                * Math.sin(2.0D * Math.PI * clamped / duration);
    }

    public static double wrapDepth(double depth, double offset, double period) {
        // The double modulo keeps negative differences in [0, period); depth 1, offset 3, period 5
        // gives -2 → 3, returned as 3.8.
        return 0.8D + ((depth - offset) % period + period) % period;
    }
}
