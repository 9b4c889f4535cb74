// Stand-in for Minecraft's Connection: only what More Aero Links calls.
package net.minecraft.network;

public class Connection {}
