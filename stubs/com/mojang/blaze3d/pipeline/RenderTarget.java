// Stand-in for Minecraft's RenderTarget: only what More Aero Links calls.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void bindWrite(boolean setViewport) {}
}
