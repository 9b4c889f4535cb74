// Stand-in for Minecraft's StateDefinition: only what More Aero Links calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> table = new LinkedHashMap<>();
    private final List<S> states;

    private StateDefinition(O owner, Factory<O, S> factory, Map<String, Property<?>> properties) {
        this.owner = owner; this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new HashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.getPossibleValues()) { Map<Property<?>, Comparable<?>> m = new HashMap<>(c); m.put(p, v); next.add(m); }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            S s = factory.create(owner, c);
            s.definition = this;
            table.put(Map.copyOf(c), s);
        }
        states = List.copyOf(table.values());
    }

    S lookup(Map<Property<?>, Comparable<?>> values) { return table.get(values); }
    public List<S> getPossibleStates() { return states; }
    public S any() { return states.get(0); }
    public Collection<Property<?>> getProperties() { return properties.values(); }

    public interface Factory<O, S> { S create(O owner, Map<Property<?>, Comparable<?>> values); }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }
        public Builder<O, S> add(Property<?>... ps) {
            for (Property<?> p : ps) {
                if (properties.containsKey(p.getName())) throw new IllegalArgumentException(owner + " has duplicate property " + p.getName());
                properties.put(p.getName(), p);
            }
            return this;
        }
        /**
         * The defaultState function is ignored here, unlike Minecraft, which uses it to build the
         * state codec; Minecraft also links each state's neighbours, while this stub finds them by
         * map lookup.
         */
        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) { return new StateDefinition<>(owner, factory, properties); }
    }
}
