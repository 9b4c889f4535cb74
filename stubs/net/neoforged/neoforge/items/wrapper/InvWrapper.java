// Stand-in for NeoForge's InvWrapper: only what More Aero Links calls.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) { this.inv = inv; }

    @Override
    public int getSlots() { return inv.getContainerSize(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return inv.getItem(slot); }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot, stack);
        inv.setChanged();
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return ItemHandlerHelper.insert(this, slot, stack, simulate); }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemHandlerHelper.extract(this, slot, amount, simulate); }

    @Override
    public int getSlotLimit(int slot) { return inv.getMaxStackSize(); }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return inv.canPlaceItem(slot, stack); }
}
