// Stand-in for Minecraft's LevelChunk: only what More Aero Links calls.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level; this.pos = pos;
        sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }
    public int getSectionIndex(int y) { return (y >> 4) - (level.getMinBuildHeight() >> 4); }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p); }

    public BlockState getBlockState(BlockPos p) {
        if (level.isOutsideBuildHeight(p)) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(p.getY())].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }
    /**
     * Writes only the section, unlike Minecraft, which also updates heightmaps, handles block
     * entities and calls onRemove and onPlace.
     */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        return sections[getSectionIndex(p.getY())].setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
    }
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].hasOnlyAir()) continue;
            for (int y = 15; y >= 0; y--)
                if (type.isOpaque().test(sections[i].getBlockState(x & 15, y, z & 15))) return level.getMinBuildHeight() + i * 16 + y + 1;
        }
        return level.getMinBuildHeight();
    }
}
