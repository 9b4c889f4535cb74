// Stand-in for Minecraft's ParticleStatus: only what More Aero Links calls.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
