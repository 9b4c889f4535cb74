package com.welrelia.more_aero_links;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Vessel levelling gyro, driven through its bottom shaft. */
public final class SoulGyroBlock extends KineticBlock implements IBE<SoulGyroEntity>, AeroWrenchable {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public SoulGyroBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public Direction.Axis getRotationAxis(final BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(final LevelReader reader, final BlockPos pos, final BlockState state, final Direction face) {
        return face == Direction.DOWN;
    }

    @Override
    public void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState next, final boolean moving) {
        if (!state.is(next.getBlock())) IBE.onRemove(state, level, pos, next);
        super.onRemove(state, level, pos, next, moving);
    }

    @Override
    public RenderShape getRenderShape(final BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Class<SoulGyroEntity> getBlockEntityClass() {
        return SoulGyroEntity.class;
    }

    @Override
    public BlockEntityType<? extends SoulGyroEntity> getBlockEntityType() {
        return MoreAeroLinks.GYRO_ENTITY.get();
    }
}
