// Stand-in for Minecraft's ItemOverrides: only what More Aero Links calls.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}
