// Stand-in for Minecraft's PoweredBlock: only what More Aero Links calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

// The block of redstone: a full-strength signal to every side.
public class PoweredBlock extends Block {
    public PoweredBlock(Properties properties) { super(properties); }
    @Override protected boolean isSignalSource(BlockState state) { return true; }
    @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) { return 15; }
}
