// Stand-in for NeoForge's ItemHandlerHelper: only what More Aero Links calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/**
 * These per-slot helpers exist only in this stub; NeoForge's ItemHandlerHelper has no insert or
 * extract taking a handler and slot.
 */
public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    public static ItemStack insert(IItemHandlerModifiable handler, int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!handler.isItemValid(slot, stack)) return stack;
        ItemStack existing = handler.getStackInSlot(slot);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(stack, existing)) return stack;
        int moved = Math.min(stack.getCount(), Math.min(handler.getSlotLimit(slot), stack.getMaxStackSize()) - existing.getCount());
        if (moved <= 0) return stack;
        if (!simulate) handler.setStackInSlot(slot, stack.copyWithCount(existing.getCount() + moved));
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    public static ItemStack extract(IItemHandlerModifiable handler, int slot, int amount, boolean simulate) {
        ItemStack existing = handler.getStackInSlot(slot);
        if (amount <= 0 || existing.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(amount, Math.min(existing.getCount(), existing.getMaxStackSize()));
        ItemStack result = existing.copyWithCount(taken);
        if (!simulate) handler.setStackInSlot(slot, taken == existing.getCount() ? ItemStack.EMPTY : existing.copyWithCount(existing.getCount() - taken));
        return result;
    }
}
