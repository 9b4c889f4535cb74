// Stand-in for FTB Chunks' MapDimension: only what More Aero Links calls.
package dev.ftb.mods.ftbchunks.client.map;

import dev.ftb.mods.ftblibrary.math.XZ;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public class MapDimension {
    private final Map<XZ, MapRegion> regions = new HashMap<>();

    public MapRegion getRegion(XZ pos) { return regions.computeIfAbsent(pos, MapRegion::new); }

    // Records the surface (top motion-blocking block) of a chunk the client has loaded.
    public void explore(Level level, int chunkX, int chunkZ) {
        LevelChunk chunk = level.getChunk(chunkX, chunkZ);
        MapRegionData data = getRegion(new XZ(chunkX >> 5, chunkZ >> 5)).getOrCreateData();
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            int bx = (chunkX << 4) + x, bz = (chunkZ << 4) + z;
            data.height[(bz & 511) * 512 + (bx & 511)] = (short) (chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1);
        }
    }
}
