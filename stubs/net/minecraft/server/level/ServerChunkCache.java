// Stand-in for Minecraft's ServerChunkCache: only what More Aero Links calls.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

// Chunks are generated empty at once and never unload; a region ticket loads the chunks within its radius.
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }
    public LevelChunk getChunkNow(int x, int z) { return level.getChunkNow(x, z); }
    public LevelChunk getChunk(int x, int z, boolean load) { return load ? level.getChunk(x, z) : getChunkNow(x, z); }
    public boolean hasChunk(int x, int z) { return level.hasChunk(x, z); }
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        int r = Math.max(0, radius - 1);
        // Loads every chunk at once; Minecraft only queues a ticket.
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) level.getChunk(pos.x + dx, pos.z + dz);
    }
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {}
}
