// Stand-in for Minecraft's RedstoneLampBlock: only what More Aero Links calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class RedstoneLampBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public RedstoneLampBlock(Properties properties) { super(properties); registerDefaultState(defaultBlockState().setValue(LIT, false)); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(LIT); }
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState().setValue(LIT, ctx.getLevel().hasNeighborSignal(ctx.getClickedPos())); }
    /**
     * Turning off happens at once here, unlike Minecraft, which schedules a four-tick delay before
     * a lit lamp goes dark.
     */
    @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        boolean on = level.hasNeighborSignal(pos);
        if (!level.isClientSide && on != state.getValue(LIT)) level.setBlock(pos, state.setValue(LIT, on), UPDATE_CLIENTS);
    }
}
