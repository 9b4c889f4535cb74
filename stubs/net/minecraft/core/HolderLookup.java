// Stand-in for Minecraft's HolderLookup: only what More Aero Links calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {}
}
