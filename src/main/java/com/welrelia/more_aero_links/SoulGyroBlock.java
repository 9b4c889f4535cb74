package com.welrelia.more_aero_links;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Two-block vessel levelling gyro, driven through its bottom shaft; the entity sits on the lower half and lights both. */
public final class SoulGyroBlock extends KineticBlock implements IBE<SoulGyroEntity>, AeroWrenchable {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public SoulGyroBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, LIT);
    }

    @Override
    public Direction.Axis getRotationAxis(final BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(final LevelReader reader, final BlockPos pos, final BlockState state, final Direction face) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER && face == Direction.DOWN;
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext ctx) {
        final var above = ctx.getClickedPos().above();
        return !ctx.getLevel().isOutsideBuildHeight(above) && ctx.getLevel().getBlockState(above).canBeReplaced() ? defaultBlockState() : null;
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, final LivingEntity placer, final ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new SoulGyroEntity(pos, state) : null;
    }

    // A half whose partner is gone turns to air.
    @Override
    public BlockState updateShape(final BlockState state, final Direction side, final BlockState neighbor, final LevelAccessor accessor, final BlockPos pos, final BlockPos neighborPos) {
        final var half = state.getValue(HALF);
        return side == (half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN) && (!neighbor.is(this) || neighbor.getValue(HALF) == half)
                ? Blocks.AIR.defaultBlockState() : super.updateShape(state, side, neighbor, accessor, pos, neighborPos);
    }

    @Override
    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        if (!level.isClientSide && state.getValue(HALF) == DoubleBlockHalf.UPPER && level.getBlockState(pos.below()).is(this))
            level.destroyBlock(pos.below(), !player.isCreative(), player);
        return super.playerWillDestroy(level, pos, state, player);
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
