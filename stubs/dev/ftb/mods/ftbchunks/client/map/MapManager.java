// Stand-in for FTB Chunks' MapManager: only what More Aero Links calls.
package dev.ftb.mods.ftbchunks.client.map;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

// The client's explored map, per dimension. As FTB Chunks does, it records the chunks around the client player
// whenever the player enters another chunk or level; it runs from the client's start (the host's first getInstance).
public class MapManager {
    private static final MapManager INSTANCE = new MapManager();
    public final Object lock = new Object();
    private final Map<ResourceKey<Level>, MapDimension> dimensions = new HashMap<>();
    private Level seenLevel;
    private ChunkPos seenChunk;

    private MapManager() { NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> follow(Minecraft.getInstance())); }

    public static Optional<MapManager> getInstance() { return Optional.of(INSTANCE); }

    public MapDimension getDimension(ResourceKey<Level> dimension) {
        synchronized (lock) { return dimensions.computeIfAbsent(dimension, d -> new MapDimension()); }
    }

    private void follow(Minecraft client) {
        if (client.player == null || client.level == null) return;
        ChunkPos at = new ChunkPos(client.player.blockPosition());
        if (client.level == seenLevel && at.equals(seenChunk)) return;
        seenLevel = client.level;
        seenChunk = at;
        synchronized (lock) {
            MapDimension dimension = getDimension(client.level.dimension());
            for (int x = -Level.VIEW_DISTANCE; x <= Level.VIEW_DISTANCE; x++)
                for (int z = -Level.VIEW_DISTANCE; z <= Level.VIEW_DISTANCE; z++) dimension.explore(client.level, at.x + x, at.z + z);
        }
    }
}
