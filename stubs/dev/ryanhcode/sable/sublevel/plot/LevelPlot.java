// Stand-in for Sable's LevelPlot: only what More Aero Links calls.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

// A square of PLOT_CHUNKS x PLOT_CHUNKS chunks of the level that holds one sub-level's blocks.
public class LevelPlot {
    public static final int ORIGIN = 1_000_000, PLOT_CHUNKS = 64;
    private final Level level;
    private final int index;
    private BoundingBox3i box;
    private SubLevel subLevel;

    public LevelPlot(Level level, int index, BoundingBox3ic box) {
        this.level = level; this.index = index; this.box = new BoundingBox3i(box);
    }

    public static int indexOf(int chunkX, int chunkZ) {
        return chunkX < ORIGIN || chunkZ < ORIGIN || chunkZ >= ORIGIN + PLOT_CHUNKS ? -1 : (chunkX - ORIGIN) / PLOT_CHUNKS;
    }

    public static ChunkPos firstChunk(int index) { return new ChunkPos(ORIGIN + index * PLOT_CHUNKS, ORIGIN); }

    public int getIndex() { return index; }

    public void bind(SubLevel subLevel) { this.subLevel = subLevel; }

    public SubLevel getSubLevel() { return subLevel; }

    public BoundingBox3ic getBoundingBox() { return box; }

    // Shrinks the box to the blocks still present (grows only through setBoundingBox).
    public void updateBounds() {
        int[] m = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos p : positions()) if (!level.getBlockState(p).isAir()) {
            m[0] = Math.min(m[0], p.getX()); m[1] = Math.min(m[1], p.getY()); m[2] = Math.min(m[2], p.getZ());
            m[3] = Math.max(m[3], p.getX()); m[4] = Math.max(m[4], p.getY()); m[5] = Math.max(m[5], p.getZ());
        }
        if (m[0] <= m[3]) box = new BoundingBox3i(m[0], m[1], m[2], m[3], m[4], m[5]);
    }

    public void setBoundingBox(BoundingBox3ic b) { box = new BoundingBox3i(b); }

    public Iterable<BlockPos> positions() {
        return BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()));
    }

    public Iterable<BlockEntitySubLevelActor> getBlockEntityActors() {
        List<BlockEntitySubLevelActor> out = new ArrayList<>();
        for (BlockPos p : positions()) if (level.getBlockEntity(p) instanceof BlockEntitySubLevelActor actor) out.add(actor);
        return out;
    }

    public Iterable<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> out = new ArrayList<>();
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++)
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) out.add(new PlotChunkHolder(level, new ChunkPos(x, z)));
        return out;
    }
}
