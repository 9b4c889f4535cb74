// Stand-in for Minecraft's Position: only what More Aero Links calls.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
