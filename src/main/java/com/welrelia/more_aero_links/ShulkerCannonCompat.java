package com.welrelia.more_aero_links;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

import rbasamoyai.createbigcannons.cannon_loading.CannonLoaderBlockEntity;

/** Create Big Cannons loaders as a Shulker Interface target. Only touched when
 * Create Big Cannons is loaded; the loader keeps its own munition rules. */
public final class ShulkerCannonCompat {
    public static IItemHandler handler(Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof CannonLoaderBlockEntity loader)) return null;
        return new IItemHandler() {
            @Override public int getSlots() {return 1;}
            @Override public ItemStack getStackInSlot(int slot) {return ItemStack.EMPTY;}
            @Override public int getSlotLimit(int slot) {return 1;}
            @Override public boolean isItemValid(int slot, ItemStack stack) {return loader.canLoad(stack);}
            @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {return ItemStack.EMPTY;}

            // One item at a time, and only what the loader itself accepts.
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                if (stack.isEmpty() || !loader.canLoad(stack)) return stack;
                if (!simulate) loader.load(stack.copyWithCount(1));
                return stack.copyWithCount(stack.getCount() - 1);
            }
        };
    }

    private ShulkerCannonCompat() {}
}
