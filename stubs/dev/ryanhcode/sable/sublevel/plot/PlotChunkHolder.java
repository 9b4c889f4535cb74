// Stand-in for Sable's PlotChunkHolder: only what More Aero Links calls.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public record PlotChunkHolder(Level level, ChunkPos pos) {
    public LevelChunk getChunk() { return level.getChunk(pos.x, pos.z); }
}
