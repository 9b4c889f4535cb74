// Stand-in for Minecraft's StateHolder: only what More Aero Links calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    StateDefinition<O, ?> definition;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = Map.copyOf(values); }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public <T extends Comparable<T>> boolean hasProperty(Property<T> p) { return values.containsKey(p); }
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(p, value);
        // Builds a new map and looks the result up in the definition on every call, so the
        // definition must be set before the first call; Minecraft's StateHolder instead reads a
        // neighbour table that is filled once when its definition is built.
        return (S) definition.lookup(next);
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) { b.append('['); values.forEach((k, v) -> b.append(k.getName()).append('=').append(v).append(',')); b.setCharAt(b.length() - 1, ']'); }
        return b.toString();
    }
}
