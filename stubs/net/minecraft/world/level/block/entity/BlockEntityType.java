// Stand-in for Minecraft's BlockEntityType: only what More Aero Links calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, com.mojang.datafixers.types.Type<?> dataType) { this.factory = factory; this.validBlocks = validBlocks; }

    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }
    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }
    @SuppressWarnings("unchecked")
    public T getBlockEntity(BlockGetter level, BlockPos pos) { BlockEntity be = level.getBlockEntity(pos); return be != null && be.getType() == this ? (T) be : null; }
    public static ResourceLocation getKey(BlockEntityType<?> type) { return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> { T create(BlockPos pos, BlockState state); }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }
        /**
         * Set.of throws IllegalArgumentException when a block is passed twice; Minecraft's builder
         * takes the blocks through ImmutableSet.copyOf, which drops duplicates.
         */
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, Set.of(blocks)); }
        public BlockEntityType<T> build(com.mojang.datafixers.types.Type<?> dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
    }
}
