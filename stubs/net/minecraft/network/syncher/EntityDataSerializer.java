// Stand-in for Minecraft's EntityDataSerializer: only what More Aero Links calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
