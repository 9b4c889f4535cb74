// Stand-in for Minecraft's ItemTransforms: only what More Aero Links calls.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
