// Stand-in for Minecraft's StringRepresentable: only what More Aero Links calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
