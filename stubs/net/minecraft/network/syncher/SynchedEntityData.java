// Stand-in for Minecraft's SynchedEntityData: only what More Aero Links calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

// Values kept by accessor id; the entity builds it in its constructor through defineSynchedData(Builder).
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();
    private final Map<Integer, Object> items;
    private boolean dirty;

    private SynchedEntityData(Map<Integer, Object> items) { this.items = items; }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = -1;
        for (Class<?> c = owner; c != null && id < 0; c = c.getSuperclass()) if (c != owner && ID_REGISTRY.containsKey(c)) id = ID_REGISTRY.get(c);
        // Ids have no upper bound here; Minecraft throws once an id passes its maximum.
        id = Math.max(id, ID_REGISTRY.getOrDefault(owner, -1)) + 1;
        ID_REGISTRY.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!items.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown entity data accessor " + accessor.id());
        return (T) items.get(accessor.id());
    }
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!items.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown entity data accessor " + accessor.id());
        // Only the dirty flag is set; Minecraft also tells the entity through onSyncedDataUpdated.
        if (!java.util.Objects.equals(items.put(accessor.id(), value), value)) dirty = true;
    }
    public boolean isDirty() { return dirty; }

    public static class Builder {
        private final Map<Integer, Object> items = new HashMap<>();

        public Builder(Object entity) {}
        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.putIfAbsent(accessor.id(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(items); }
    }
}
