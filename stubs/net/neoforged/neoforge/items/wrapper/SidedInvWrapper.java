// Stand-in for NeoForge's SidedInvWrapper: only what More Aero Links calls.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Maps handler slot indexes to this face's container slots and forwards reads, writes and face
 * checks; an index past the face's slots throws here, where NeoForge returns an empty stack or
 * ignores it.
 */
public class SidedInvWrapper implements IItemHandlerModifiable {
    private final WorldlyContainer inv;
    private final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
    }

    private int slot(int slot) { return inv.getSlotsForFace(side)[slot]; }

    @Override
    public int getSlots() { return inv.getSlotsForFace(side).length; }

    @Override
    public ItemStack getStackInSlot(int slot) { return inv.getItem(slot(slot)); }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot(slot), stack);
        inv.setChanged();
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return ItemHandlerHelper.insert(this, slot, stack, simulate); }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = getStackInSlot(slot);
        if (!inv.canTakeItemThroughFace(slot(slot), existing, side)) return ItemStack.EMPTY;
        return ItemHandlerHelper.extract(this, slot, amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) { return inv.getMaxStackSize(); }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int s = slot(slot);
        return inv.canPlaceItemThroughFace(s, stack, side) && inv.canPlaceItem(s, stack);
    }
}
