// Stand-in for Create's IBE: only what More Aero Links calls.
package com.simibubi.create.foundation.block;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public interface IBE<T extends BlockEntity> extends EntityBlock {
    Class<T> getBlockEntityClass();

    BlockEntityType<? extends T> getBlockEntityType();

    default void withBlockEntityDo(BlockGetter world, BlockPos pos, Consumer<T> action) {
        getBlockEntityOptional(world, pos).ifPresent(action);
    }

    default Optional<T> getBlockEntityOptional(BlockGetter world, BlockPos pos) {
        return Optional.ofNullable(getBlockEntity(world, pos));
    }

    default T getBlockEntity(BlockGetter world, BlockPos pos) {
        BlockEntity be = world.getBlockEntity(pos);
        return getBlockEntityClass().isInstance(be) ? getBlockEntityClass().cast(be) : null;
    }

    @Override
    default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return getBlockEntityType().create(pos, state);
    }

    @Override
    default <S extends BlockEntity> BlockEntityTicker<S> getTicker(Level level, BlockState state, BlockEntityType<S> type) {
        if (!SmartBlockEntity.class.isAssignableFrom(getBlockEntityClass()))
            return null;
        return (l, pos, s, be) -> {
            if (!be.hasLevel())
                be.setLevel(l);
            ((SmartBlockEntity) be).tick();
        };
    }

    static void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
        if (!state.hasBlockEntity() || state.is(newState.getBlock()) && newState.hasBlockEntity())
            return;
        if (level.getBlockEntity(pos) instanceof SmartBlockEntity be)
            be.destroy();
        level.removeBlockEntity(pos);
    }
}
