// Stand-in for FTB Library's XZ: only what More Aero Links calls.
package dev.ftb.mods.ftblibrary.math;

public record XZ(int x, int z) {
}
