// Stand-in for Minecraft's Packet: only what More Aero Links calls.
package net.minecraft.network.protocol;

public interface Packet<T> {}
