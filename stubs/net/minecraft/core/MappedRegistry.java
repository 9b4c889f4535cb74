// Stand-in for Minecraft's MappedRegistry: only what More Aero Links calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A plain registry keyed by id; ids are numbered in registration order. Filled by vanilla content and DeferredRegister.
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * Registration stays open for the whole life of the registry, since this stub has no freezing;
     * Minecraft throws when something is registered into a frozen registry.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (byLocation.containsKey(k.location())) throw new IllegalStateException("Adding duplicate key '" + k + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> ref = new Holder.Reference<>(k, value);
        byLocation.put(k.location(), ref);
        byValue.put(value, ref);
        toId.put(value, byId.size());
        byId.add(ref);
        return ref;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation getKey(T value) { var r = byValue.get(value); return r == null ? null : r.key().location(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public int getId(T value) { return toId.getOrDefault(value, -1); }
    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    @Override public T get(ResourceLocation id) { var r = byLocation.get(id); return r == null ? null : r.value(); }
    @Override public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }
    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byLocation.get(k.location())); }
    @Override public Holder<T> wrapAsHolder(T value) { var r = byValue.get(value); return r != null ? r : Holder.direct(value); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byLocation.values().stream().map(r -> Map.entry(r.key(), r.value())).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }
    @Override public int size() { return byId.size(); }
    @Override public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
