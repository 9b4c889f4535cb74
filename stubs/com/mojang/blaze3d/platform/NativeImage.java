// Stand-in for Minecraft's NativeImage: only what More Aero Links calls.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean zero) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }
    /**
     * Frees nothing here, while the game's NativeImage releases native memory.
     */
    @Override public void close() {}
}
