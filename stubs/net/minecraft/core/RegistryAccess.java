// Stand-in for Minecraft's RegistryAccess: only what More Aero Links calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    // The host's one registry access: every registry of BuiltInRegistries.REGISTRY (damage types included).
    Frozen BUILTIN = fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    interface Frozen extends RegistryAccess {}

    @SuppressWarnings("unchecked")
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) registries.get(key.location()));
            }
        };
    }
}
