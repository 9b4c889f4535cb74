// Stand-in for Minecraft's Holder: only what More Aero Links calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }
    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }
    default boolean is(TagKey<T> tag) { return false; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {}

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        public Set<TagKey<T>> tags() { return tags; }
        /**
         * Adds to the tags already bound in this stub, unlike Minecraft, where binding replaces
         * the whole tag set.
         */
        public void bindTags(Collection<TagKey<T>> more) { tags.addAll(more); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
