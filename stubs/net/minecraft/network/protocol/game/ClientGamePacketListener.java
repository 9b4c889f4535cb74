// Stand-in for Minecraft's ClientGamePacketListener: only what More Aero Links calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
