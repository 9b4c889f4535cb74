// Stand-in for Minecraft's PalettedContainer: only what More Aero Links calls.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

public class PalettedContainer<T> {
    private final T fill;
    private Object[] data;

    public PalettedContainer(T fill) { this.fill = fill; }

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }
    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) { return data == null ? fill : (T) data[index(x, y, z)]; }
    /**
     * Nothing guards against access from several threads here; Minecraft's getAndSet takes a
     * threading lock and fails if two threads use the container at once.
     */
    public T getAndSet(int x, int y, int z, T v) {
        T old = get(x, y, z);
        if (data == null) { if (v == fill) return old; data = new Object[4096]; Arrays.fill(data, fill); }
        data[index(x, y, z)] = v;
        return old;
    }
    public void set(int x, int y, int z, T v) { getAndSet(x, y, z, v); }
    @SuppressWarnings("unchecked")
    public void count(CountConsumer<T> consumer) {
        if (data == null) { consumer.accept(fill, 4096); return; }
        Map<Object, Integer> counts = new IdentityHashMap<>();
        for (Object o : data) counts.merge(o, 1, Integer::sum);
        counts.forEach((k, n) -> consumer.accept((T) k, n));
    }

    @FunctionalInterface
    public interface CountConsumer<T> { void accept(T value, int count); }
}
