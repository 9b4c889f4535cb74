// Stand-in for Minecraft's LevelReader: only what More Aero Links calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public interface LevelReader extends BlockGetter {
    boolean hasChunk(int x, int z);
    boolean isClientSide();
    default boolean hasChunkAt(BlockPos pos) { return hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())); }
    default boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }
}
