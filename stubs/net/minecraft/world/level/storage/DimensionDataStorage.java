// Stand-in for Minecraft's DimensionDataStorage: only what More Aero Links calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

// Keeps the level's saved data; save() writes each dirty one's tag into the "disk" map that computeIfAbsent reads back.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> disk;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Map<String, CompoundTag> disk, HolderLookup.Provider registries) { this.disk = disk; this.registries = registries; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null && disk.containsKey(name)) { d = factory.deserializer().apply(disk.get(name).getCompound("data"), registries); cache.put(name, d); }
        return (T) d;
    }
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T d = get(factory, name);
        if (d == null) { d = factory.constructor().get(); set(name, d); }
        return d;
    }
    public void set(String name, SavedData data) { cache.put(name, data); }
    public void save() {
        cache.forEach((name, d) -> {
            if (!d.isDirty()) return;
            CompoundTag file = new CompoundTag();
            // Only the "data" tag is written; Minecraft's SavedData also adds the current data
            // version to the file tag before writing it.
            file.put("data", d.save(new CompoundTag(), registries));
            disk.put(name, file);
            d.setDirty(false);
        });
    }
}
