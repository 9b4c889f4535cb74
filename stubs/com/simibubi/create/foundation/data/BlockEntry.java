// Stand-in for Registrate's BlockEntry as Create's AllBlocks hands it out: only what More Aero Links calls.
package com.simibubi.create.foundation.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredBlock;

public class BlockEntry<T extends Block> {
    public final DeferredBlock<T> holder;

    public BlockEntry(DeferredBlock<T> holder) { this.holder = holder; }

    public T get() { return holder.get(); }

    public BlockState getDefaultState() { return get().defaultBlockState(); }
}
