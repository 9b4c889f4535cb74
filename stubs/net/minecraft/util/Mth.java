// Stand-in for Minecraft's Mth: only what More Aero Links calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI, TWO_PI = PI * 2f, DEG_TO_RAD = PI / 180f, RAD_TO_DEG = 180f / PI;

    private Mth() {}
    /**
     * These use exact Math.sin and Math.cos, where the game reads a lookup table, so results can
     * differ slightly from in-game values.
     */
    public static float sin(float v) { return (float) Math.sin(v); }
    public static float cos(float v) { return (float) Math.cos(v); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int ceil(float v) { return (int) Math.ceil(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static long clamp(long v, long lo, long hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double frac(double v) { return v - Math.floor(v); }
    public static int sign(double v) { return v == 0 ? 0 : v > 0 ? 1 : -1; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < 1.0E-5f; }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static int wrapDegrees(int v) { int r = v % 360; if (r >= 180) r -= 360; if (r < -180) r += 360; return r; }
    public static float wrapDegrees(float v) { float r = v % 360f; if (r >= 180f) r -= 360f; if (r < -180f) r += 360f; return r; }
    public static double wrapDegrees(double v) { double r = v % 360.0; if (r >= 180.0) r -= 360.0; if (r < -180.0) r += 360.0; return r; }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
}
