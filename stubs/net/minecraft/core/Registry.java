// Stand-in for Minecraft's Registry: only what More Aero Links calls.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();
    ResourceLocation getKey(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    int getId(T value);
    T byId(int id);
    T get(ResourceLocation id);
    T get(ResourceKey<T> key);
    boolean containsKey(ResourceLocation id);
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);
    Holder<T> wrapAsHolder(T value);
    Set<ResourceLocation> keySet();
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
    int size();
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    default boolean containsKey(ResourceKey<T> key) { return containsKey(key.location()); }
    default Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    default Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(get(key)); }
    default Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return getHolder(ResourceKey.create(key(), id)); }
    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }
    default Stream<T> stream() { return entrySet().stream().map(Map.Entry::getValue); }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) { return register(registry, ResourceKey.create(registry.key(), id), value); }
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { registry.register(key, value); return value; }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) { return registry.register(ResourceKey.create(registry.key(), id), value); }
}
