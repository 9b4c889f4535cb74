// Stand-in for Minecraft's DynamicTexture: only what More Aero Links calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;

    public DynamicTexture(int width, int height, boolean useCalloc) { this.pixels = new NativeImage(width, height, useCalloc); }
    public NativeImage getPixels() { return pixels; }
    public void upload() {}
    @Override public void close() { pixels = null; }
}
