// Stand-in for Create's ShaftBlock: only what More Aero Links calls.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ShaftBlock extends RotatedPillarKineticBlock implements IBE<KineticBlockEntity> {
    public ShaftBlock(Properties properties) { super(properties); }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Class<KineticBlockEntity> getBlockEntityClass() { return KineticBlockEntity.class; }

    @Override
    public BlockEntityType<? extends KineticBlockEntity> getBlockEntityType() { return AllBlocks.KINETIC.get(); }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        IBE.onRemove(state, level, pos, newState);
        super.onRemove(state, level, pos, newState, moving);
    }
}
