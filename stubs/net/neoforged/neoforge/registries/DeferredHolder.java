// Stand-in for NeoForge's DeferredHolder: only what More Aero Links calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    /**
     * Set only when DeferredRegister runs the supplier; NeoForge instead reads the key from the
     * registry.
     */
    @SuppressWarnings("unchecked")
    void bind(Object value) { this.value = (T) value; }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + key);
        return value;
    }

    public ResourceLocation getId() { return key.location(); }

    @Override
    public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.key.equals(key); }

    @Override
    public int hashCode() { return key.hashCode(); }
}
