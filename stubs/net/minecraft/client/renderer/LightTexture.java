// Stand-in for Minecraft's LightTexture: only what More Aero Links calls.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
}
