// Stand-in for Minecraft's LevelChunkSection: only what More Aero Links calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());
    private int nonEmpty;

    public BlockState getBlockState(int x, int y, int z) { return states.get(x, y, z); }
    /**
     * Tracks only the non-air count; Minecraft's version also keeps ticking block and ticking
     * fluid counts.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = states.getAndSet(x, y, z, state);
        if (!old.isAir()) nonEmpty--;
        if (!state.isAir()) nonEmpty++;
        return old;
    }
    public boolean hasOnlyAir() { return nonEmpty == 0; }
    public PalettedContainer<BlockState> getStates() { return states; }
}
