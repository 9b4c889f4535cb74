// Stand-in for Minecraft's Window: only what More Aero Links calls.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;
    /**
     * Fixed at 2 here, while the game's window sets its GUI scale at runtime.
     */
    private double guiScale = 2;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public int getGuiScaledWidth() {
        int w = (int) (width / guiScale);
        return width / guiScale > w ? w + 1 : w;
    }

    public int getGuiScaledHeight() {
        int h = (int) (height / guiScale);
        return height / guiScale > h ? h + 1 : h;
    }
}
