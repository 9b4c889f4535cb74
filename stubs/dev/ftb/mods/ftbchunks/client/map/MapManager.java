// Stand-in for FTB Chunks' MapManager: only what More Aero Links calls.
package dev.ftb.mods.ftbchunks.client.map;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

// The client's explored map, per dimension. The host calls explore(...) for chunks the client has seen.
public class MapManager {
    private static final MapManager INSTANCE = new MapManager();
    public final Object lock = new Object();
    private final Map<ResourceKey<Level>, MapDimension> dimensions = new HashMap<>();

    public static Optional<MapManager> getInstance() { return Optional.of(INSTANCE); }

    public MapDimension getDimension(ResourceKey<Level> dimension) {
        synchronized (lock) { return dimensions.computeIfAbsent(dimension, d -> new MapDimension()); }
    }

    public void explore(Level level, int chunkX, int chunkZ) {
        synchronized (lock) { getDimension(level.dimension()).explore(level, chunkX, chunkZ); }
    }
}
