// Stand-in for Minecraft's DataComponentHolder: only what More Aero Links calls.
package net.minecraft.core.component;

public interface DataComponentHolder {
    <T> T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }
    default boolean has(DataComponentType<?> type) { return get(type) != null; }
}
