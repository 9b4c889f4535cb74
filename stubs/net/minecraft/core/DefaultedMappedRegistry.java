// Stand-in for Minecraft's DefaultedMappedRegistry: only what More Aero Links calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Unknown ids and values answer with the default entry (e.g. air), once it is registered.
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override public ResourceLocation getDefaultKey() { return defaultKey; }
    @Override public ResourceLocation getKey(T value) { var k = super.getKey(value); return k != null ? k : defaultKey; }
    /**
     * Here getOptional(id) yields the default; Minecraft's is empty for unknown ids.
     */
    @Override public T get(ResourceLocation id) { var v = id == null ? null : super.get(id); return v != null ? v : super.get(defaultKey); }
    @Override public T byId(int id) { var v = super.byId(id); return v != null ? v : super.get(defaultKey); }
    @Override public int getId(T value) { int id = super.getId(value); return id >= 0 ? id : super.getId(super.get(defaultKey)); }
}
